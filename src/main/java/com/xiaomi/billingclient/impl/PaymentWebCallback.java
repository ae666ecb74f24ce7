/*
 * Handles the H5 payment request result. On success it posts the show-dialog event, puts the
 * purchases listener into a static field of ClientPaymentWebActivity before starting it with the
 * pay info, so the activity can report back. On error it posts a purchases update built from the
 * given code and message.
 */
package com.xiaomi.billingclient.impl;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.callback.H5Callback;
import com.xiaomi.billingclient.ui.ClientPaymentWebActivity;

public class PaymentWebCallback implements H5Callback {
    public final BillingClientImpl client;
    public final Activity activity;

    public PaymentWebCallback(BillingClientImpl client, Activity activity) {
        this.client = client;
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        client.showPaymentDialog();
        // Set before startActivity, because the new activity reads this static field once it runs.
        ClientPaymentWebActivity.purchaseListener = client.purchasesUpdatedListener;
        Intent intent = new Intent(activity, ClientPaymentWebActivity.class);
        intent.putExtra("payInfo", response);
        activity.startActivity(intent);
    }

    @Override
    public void onError(int code, String errorMessage) {
        BillingResult result = BillingClientImpl.buildResult(
                client, code, errorMessage);
        client.mainHandler.post(new PurchasesUpdatedNotifier(client, result));
    }
}
