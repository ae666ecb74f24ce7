/*
 * Binder callback for silent login: a response string goes to the listener's onSuccess, and any
 * failure calls onComplete with the code and message discarded.
 */
package com.xiaomi.billingclient.impl;

import com.xiaomi.billingclient.BillingResultCallback;
import com.xiaomi.billingclient.callback.StringCallback;

public class SilentLoginCallback extends BillingResultCallback.BillingResultCallbackStub {
    public final StringCallback listener;

    public SilentLoginCallback(BillingClientImpl client, StringCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(String response) {
        listener.onSuccess(response);
    }

    @Override
    public void onBillingResult(int responseCode, String errorMsg) {
        listener.onComplete();
    }
}
