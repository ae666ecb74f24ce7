/*
 * Binder callback for the native payment request. A response reports stage 15, runs
 * checkForeground (stages 8, then 18 or 19), places proxyCallback in ProxyBillingActivity's static
 * field and starts that activity with the pay info. A failure reports stage 16 and posts the error
 * code and message to the purchases listener.
 */
package com.xiaomi.billingclient.impl;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.billingclient.BillingResultCallback;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.ui.ProxyBillingActivity;

public class ProxyPaymentCallback extends BillingResultCallback.BillingResultCallbackStub {
    public final BillingClientImpl client;
    public final Activity activity;

    public ProxyPaymentCallback(BillingClientImpl client, Activity activity) {
        this.client = client;
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        client.showPaymentDialog();
        client.reportProcess(15);
        client.checkForeground(activity);
        // Must be set before startActivity, since ProxyBillingActivity routes its stage codes and
        // payment result through this callback.
        ProxyBillingActivity.callback = client.proxyCallback;
        Intent intent = new Intent(activity, ProxyBillingActivity.class);
        intent.putExtra("packageName", activity.getPackageName());
        intent.putExtra("payInfo", response);
        activity.startActivity(intent);
    }

    @Override
    public void onBillingResult(int responseCode, String errorMsg) {
        client.reportProcess(16);
        BillingResult result = BillingClientImpl.buildResult(
                client, responseCode, errorMsg);
        client.mainHandler.post(new PurchasesUpdatedNotifier(client, result));
    }
}
