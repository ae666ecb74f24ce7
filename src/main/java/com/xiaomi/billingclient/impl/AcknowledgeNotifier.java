/*
 * Holds an acknowledge result and its listener so that delivery can be posted as a Runnable and
 * run later on whichever thread executes it. run only forwards the stored result to
 * onAcknowledgePurchaseResponse.
 */
package com.xiaomi.billingclient.impl;

import com.xiaomi.billingclient.api.AcknowledgePurchaseResponseListener;
import com.xiaomi.billingclient.api.BillingResult;

/**
 * 通知确认购买结果
 *
 */
public class AcknowledgeNotifier implements Runnable {
    public final BillingResult result;
    public final AcknowledgePurchaseResponseListener listener;

    public AcknowledgeNotifier(BillingClientImpl billingClient,
                                               AcknowledgePurchaseResponseListener listener, BillingResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        listener.onAcknowledgePurchaseResponse(result);
    }
}
