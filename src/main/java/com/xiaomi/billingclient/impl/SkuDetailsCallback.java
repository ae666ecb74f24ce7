/*
 * H5 variant of the SKU query callback. A response is parsed by JsonParser.parseSkuDetails into a
 * list with an OK result; an error passes its own code and message with an empty list. Both go
 * through postSkuDetailsResult, so SkuDetailsDispatcher delivers them on the main thread.
 */
package com.xiaomi.billingclient.impl;

import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.SkuDetailsResponseListener;
import com.xiaomi.billingclient.callback.H5Callback;

import java.util.Collections;

public class SkuDetailsCallback implements H5Callback {
    public final BillingClientImpl client;
    public final SkuDetailsResponseListener listener;

    public SkuDetailsCallback(BillingClientImpl client, SkuDetailsResponseListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String response) {
        BillingClientImpl.postSkuDetailsResult(client, listener, BillingClientImpl.buildResult(
                client, BillingClient.BillingResponseCode.OK, "query sku success"), JsonParser.parseSkuDetails(response));
    }

    @Override
    public void onError(int code, String errorMessage) {
        BillingClientImpl.postSkuDetailsResult(client, listener, BillingClientImpl.buildResult(
                client, code, errorMessage), Collections.emptyList());
    }
}
