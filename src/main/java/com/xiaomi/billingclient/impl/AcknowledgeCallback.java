/*
 * Turns the outcome of the web page's acknowledge call into a BillingResult and hands it, with the
 * caller's listener, to BillingClientImpl.postAcknowledgeResult for delivery. On success the
 * page's result string is ignored, and the result is always OK with a fixed message. On error the
 * page's code and message pass through unchanged. Both fields are fixed at construction, so one
 * instance serves one acknowledge request.
 */
package com.xiaomi.billingclient.impl;

import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.AcknowledgePurchaseResponseListener;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.callback.H5Callback;

/**
 * 确认购买接口回调类
 *
 */
public class AcknowledgeCallback implements H5Callback {
    public final AcknowledgePurchaseResponseListener listener;
    public final BillingClientImpl billingClient;

    public AcknowledgeCallback(BillingClientImpl billingClient,
                                                   AcknowledgePurchaseResponseListener listener) {
        this.billingClient = billingClient;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String result) {
        BillingResult billingResult = BillingClientImpl.buildResult(billingClient, BillingClient.BillingResponseCode.OK, "acknowledge purchase success");
        BillingClientImpl.postAcknowledgeResult(billingClient, listener, billingResult);
    }

    @Override
    public void onError(int responseCode, String debugMessage) {
        BillingResult billingResult = BillingClientImpl.buildResult(billingClient, responseCode, debugMessage);
        BillingClientImpl.postAcknowledgeResult(billingClient, listener, billingResult);
    }
}
