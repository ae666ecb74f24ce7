/*
 * Carries a purchases-query result, its purchase list and the listener so that delivery can be
 * posted as a Runnable. run passes both to onQueryPurchasesResponse; failures arrive with an empty
 * list.
 */
package com.xiaomi.billingclient.impl;

import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.PurchasesResponseListener;

import java.util.List;

/**
 * 通知已购商品查询结果
 */
public class PurchasesResponseNotifier implements Runnable {
    public final List purchases;
    public final BillingResult result;

    public final PurchasesResponseListener listener;

    public PurchasesResponseNotifier(BillingClientImpl billingClient,
                                     PurchasesResponseListener listener, BillingResult result, List purchases) {
        this.listener = listener;
        this.result = result;
        this.purchases = purchases;
    }

    @Override
    public void run() {
        listener.onQueryPurchasesResponse(result, purchases);
    }
}
