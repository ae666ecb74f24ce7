/*
 * Receives the billing service's answer to a purchases query and forwards it through
 * BillingClientImpl.postPurchasesResult. A response first reports process code 24. It then parses
 * the result string with JsonParser.parseQueryPurchases and pairs the list with an OK result
 * carrying a fixed message.
 */
package com.xiaomi.billingclient.impl;

import com.xiaomi.billingclient.BillingResultCallback.BillingResultCallbackStub;
import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.PurchasesResponseListener;

import java.util.Collections;
import java.util.List;

/**
 * 已购商品查询接口回调类
 */
public class QueryPurchasesServiceCallback extends BillingResultCallbackStub {
    public final PurchasesResponseListener listener;
    public final BillingClientImpl billingClient;

    public QueryPurchasesServiceCallback(BillingClientImpl billingClient, PurchasesResponseListener listener) {
        this.billingClient = billingClient;
        this.listener = listener;
    }

    @Override
    public void onResponse(String result) {
        billingClient.reportProcess(24);

        BillingResult billingResult = BillingClientImpl.buildResult(billingClient, BillingClient.BillingResponseCode.OK, "query purchases success");
        List<Purchase> purchases = JsonParser.parseQueryPurchases(result);
        BillingClientImpl.postPurchasesResult(billingClient, listener, billingResult, purchases);
    }

    @Override
    public void onBillingResult(int responseCode, String debugMessage) {
        // Errors report process code 25 and send the service's code and message with an empty
        // list, skipping any parsing.
        billingClient.reportProcess(25);

        BillingResult billingResult = BillingClientImpl.buildResult(billingClient, responseCode, debugMessage);
        BillingClientImpl.postPurchasesResult(billingClient, listener, billingResult, Collections.emptyList());
    }
}
