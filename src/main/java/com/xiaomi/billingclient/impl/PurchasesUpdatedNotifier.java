/*
 * Posts a purchase-update result to the client's current listener, which is read when run
 * executes, not at construction. If no listener is set at that moment, nothing is delivered. The
 * purchase list sent is always empty.
 */
package com.xiaomi.billingclient.impl;

import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.PurchasesUpdatedListener;

import java.util.Collections;

/**
 * 通知购买更新结果
 */
public class PurchasesUpdatedNotifier implements Runnable {
    public final BillingResult result;

    public final BillingClientImpl billingClient;

    public PurchasesUpdatedNotifier(BillingClientImpl billingClient, BillingResult result) {
        this.billingClient = billingClient;
        this.result = result;
    }

    @Override
    public void run() {
        PurchasesUpdatedListener listener = billingClient.purchasesUpdatedListener;
        if (listener != null) {
            listener.onPurchasesUpdated(result, Collections.emptyList());
        }
    }
}
