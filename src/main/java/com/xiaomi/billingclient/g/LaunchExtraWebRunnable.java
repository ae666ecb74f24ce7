/*
 * Opens ClientExtraWebActivity from the payment activity, passing the given type and url as intent
 * extras. It asks for a result with request code 100, so the answer returns to the payment
 * activity's onActivityResult under that code.
 */
package com.xiaomi.billingclient.g;

import android.content.Intent;

import com.xiaomi.billingclient.ui.ClientExtraWebActivity;
import com.xiaomi.billingclient.ui.ClientPaymentWebActivity;

public class LaunchExtraWebRunnable implements Runnable {

    public final ClientPaymentWebActivity activity;
    public final String type;
    public final String url;

    public LaunchExtraWebRunnable(ClientPaymentWebActivity activity, String type, String url) {
        this.activity = activity;
        this.type = type;
        this.url = url;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, ClientExtraWebActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, 100);
    }
}
