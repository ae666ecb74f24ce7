/*
 * Turns the web page's purchases-query outcome into a BillingResult plus a purchase list, and
 * hands both to BillingClientImpl.postPurchasesResult. On success the page's result string is
 * parsed by JsonParser.parseQueryPurchases, and the status is always OK with a fixed message.
 */
package com.xiaomi.billingclient.impl;

import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.PurchasesResponseListener;
import com.xiaomi.billingclient.callback.H5Callback;

import java.util.Collections;
import java.util.List;

/**
 * 已购商品查询接口回调类
 */
public class QueryPurchasesCallback implements H5Callback {
    public final PurchasesResponseListener listener;
    public final BillingClientImpl billingClient;

    public QueryPurchasesCallback(BillingClientImpl billingClient, PurchasesResponseListener listener) {
        this.billingClient = billingClient;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String result) {
        BillingResult billingResult = BillingClientImpl.buildResult(billingClient, BillingClient.BillingResponseCode.OK, "query purchases success");
        List<Purchase> purchases = JsonParser.parseQueryPurchases(result);
        BillingClientImpl.postPurchasesResult(billingClient, listener, billingResult, purchases);
    }

    @Override
    public void onError(int responseCode, String debugMessage) {
        BillingResult billingResult = BillingClientImpl.buildResult(billingClient, responseCode, debugMessage);
        // An error path does no parsing. The listener gets the page's code and message with an
        // empty list, which is empty, never null.
        BillingClientImpl.postPurchasesResult(billingClient, listener, billingResult, Collections.emptyList());
    }
}
