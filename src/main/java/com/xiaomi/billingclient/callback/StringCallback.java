/*
 * Delivers a result string, then a separate completion signal to the caller.
 */
package com.xiaomi.billingclient.callback;

public interface StringCallback {

    void onSuccess(String result);

    void onComplete();
}
