/*
 * Carries a consume result, its purchase token and the listener so that delivery can be posted as
 * a Runnable. run forwards both values to onConsumeResponse unchanged, including the empty token
 * sent on failure.
 */
package com.xiaomi.billingclient.impl;

import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.ConsumeResponseListener;

/**
 * 通知消耗结果
 *
 */
public class ConsumeNotifier implements Runnable {
    public final BillingResult result;
    public final ConsumeResponseListener listener;
    public final String purchaseToken;

    public ConsumeNotifier(BillingClientImpl billingClient, ConsumeResponseListener listener,
                            BillingResult result, String purchaseToken) {
        this.listener = listener;
        this.result = result;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public void run() {
        listener.onConsumeResponse(result, purchaseToken);
    }
}
