/*
 * Binder result callback for login. A response string goes to the listener's onSuccess; a failure
 * calls only onComplete, so the response code and message are logged no further and never reach
 * the listener.
 */
package com.xiaomi.billingclient.impl;

import android.util.Log;

import com.xiaomi.billingclient.BillingResultCallback;
import com.xiaomi.billingclient.callback.StringCallback;

public class LoginCallback extends BillingResultCallback.BillingResultCallbackStub {
    public final BillingClientImpl client;
    public final StringCallback listener;

    public LoginCallback(BillingClientImpl client, StringCallback listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onResponse(String response) {
        Log.d(client.tag, "doLogin：onSuccess");
        listener.onSuccess(response);
    }

    @Override
    public void onBillingResult(int responseCode, String errorMsg) {
        Log.d(client.tag, "doLogin：onFailure");
        listener.onComplete();
    }
}
