/*
 * Receives the billing service's answer to an acknowledge request and turns it into a
 * BillingResult for the caller's listener. Each outcome first reports its own process code to the
 * client: 26 for a response and 27 for an error. It then builds the result and passes it to
 * BillingClientImpl.postAcknowledgeResult. A response always maps to OK with a fixed message,
 * whatever its content, while an error keeps the service's code and message.
 */
package com.xiaomi.billingclient.impl;

import com.xiaomi.billingclient.BillingResultCallback.BillingResultCallbackStub;
import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.AcknowledgePurchaseResponseListener;
import com.xiaomi.billingclient.api.BillingResult;

/**
 * 确认购买接口回调类
 *
 */
public class AcknowledgeServiceCallback extends BillingResultCallbackStub {
    public final AcknowledgePurchaseResponseListener listener;
    public final BillingClientImpl billingClient;

    public AcknowledgeServiceCallback(BillingClientImpl billingClient,
                                                   AcknowledgePurchaseResponseListener listener) {
        this.billingClient = billingClient;
        this.listener = listener;
    }

    @Override
    public void onResponse(String result) {
        billingClient.reportProcess(26);

        BillingResult billingResult = BillingClientImpl.buildResult(billingClient, BillingClient.BillingResponseCode.OK, "acknowledge purchase success");
        BillingClientImpl.postAcknowledgeResult(billingClient, listener, billingResult);
    }

    @Override
    public void onBillingResult(int responseCode, String debugMessage) {
        billingClient.reportProcess(27);

        BillingResult billingResult = BillingClientImpl.buildResult(billingClient, responseCode, debugMessage);
        BillingClientImpl.postAcknowledgeResult(billingClient, listener, billingResult);
    }
}
