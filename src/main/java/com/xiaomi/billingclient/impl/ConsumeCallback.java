/*
 * Converts the web page's consume outcome into a BillingResult and hands it to
 * BillingClientImpl.postConsumeResult with the caller's listener. Success reports OK with a fixed
 * message and returns the purchase token given at construction, so the listener learns which
 * purchase was consumed.
 */
package com.xiaomi.billingclient.impl;

import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.ConsumeResponseListener;
import com.xiaomi.billingclient.callback.H5Callback;

/**
 * 消耗接口回调类
 */
public class ConsumeCallback implements H5Callback {
    public final ConsumeResponseListener listener;
    public final BillingClientImpl billingClient;
    public final String purchaseToken;

    public ConsumeCallback(BillingClientImpl billingClient, ConsumeResponseListener listener,
                           String purchaseToken) {
        this.billingClient = billingClient;
        this.listener = listener;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public void onSuccess(String result) {
        BillingResult billingResult = BillingClientImpl.buildResult(billingClient, BillingClient.BillingResponseCode.OK, "consume purchase success");
        BillingClientImpl.postConsumeResult(billingClient, listener, billingResult, purchaseToken);
    }

    @Override
    public void onError(int responseCode, String debugMessage) {
        BillingResult billingResult = BillingClientImpl.buildResult(billingClient, responseCode, debugMessage);
        // On failure the listener receives an empty string instead of the stored token, so the
        // token cannot be read back from an error.
        BillingClientImpl.postConsumeResult(billingClient, listener, billingResult, "");
    }
}
