/*
 * Binder variant of the SKU query callback. Unlike the H5 variant, it reports stage 13 on success
 * and stage 14 on failure before posting. A success parses the response into an OK result with a
 * SKU list; a failure keeps the code and message with an empty list.
 */
package com.xiaomi.billingclient.impl;

import com.xiaomi.billingclient.BillingResultCallback;
import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;

public class SkuDetailsReportCallback extends BillingResultCallback.BillingResultCallbackStub {
    public final BillingClientImpl client;
    public final SkuDetailsResponseListener listener;

    public SkuDetailsReportCallback(BillingClientImpl client, SkuDetailsResponseListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onResponse(String response) {
        // Reported before the result is queued, so the stage event is sent before the listener
        // runs.
        client.reportProcess(13);
        BillingClientImpl.postSkuDetailsResult(client, listener, BillingClientImpl.buildResult(
                client, BillingClient.BillingResponseCode.OK, "query sku success"), JsonParser.parseSkuDetails(response));
    }

    @Override
    public void onBillingResult(int responseCode, String errorMsg) {
        client.reportProcess(14);
        BillingClientImpl.postSkuDetailsResult(client, listener, BillingClientImpl.buildResult(
                client, responseCode, errorMsg), Collections.emptyList());
    }
}
