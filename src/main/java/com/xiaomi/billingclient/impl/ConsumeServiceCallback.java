/*
 * Receives the billing service's answer to a consume request and forwards it as a BillingResult
 * through BillingClientImpl.postConsumeResult. Each path first reports a process code to the
 * client: 28 for a response and 29 for an error. A response always yields OK with a fixed message
 * and the token stored at construction, and the service's result string is ignored.
 */
package com.xiaomi.billingclient.impl;

import com.xiaomi.billingclient.BillingResultCallback.BillingResultCallbackStub;
import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.ConsumeResponseListener;

/**
 * 消耗接口回调类
 *
 */
public class ConsumeServiceCallback extends BillingResultCallbackStub {
    public final ConsumeResponseListener listener;
    public final BillingClientImpl billingClient;
    public final String purchaseToken;

    public ConsumeServiceCallback(BillingClientImpl billingClient, ConsumeResponseListener listener,
                             String purchaseToken) {
        this.billingClient = billingClient;
        this.listener = listener;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public void onResponse(String result) {
        billingClient.reportProcess(28);

        BillingResult billingResult = BillingClientImpl.buildResult(billingClient, BillingClient.BillingResponseCode.OK, "consume purchase success");
        BillingClientImpl.postConsumeResult(billingClient, listener, billingResult, purchaseToken);
    }

    @Override
    public void onBillingResult(int responseCode, String debugMessage) {
        billingClient.reportProcess(29);

        BillingResult billingResult = BillingClientImpl.buildResult(billingClient, responseCode, debugMessage);
        // Failures pass an empty token, not the stored one, so the listener tells the outcomes
        // apart only by the result code.
        BillingClientImpl.postConsumeResult(billingClient, listener, billingResult, "");
    }
}
