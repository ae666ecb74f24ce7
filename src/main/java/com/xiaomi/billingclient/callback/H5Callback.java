/*
 * Receives either a result string or an error code and message from a script call run in a billing
 * web page.
 */
package com.xiaomi.billingclient.callback;

/**
 * H5页面执行结果的回调
 *
 */
public interface H5Callback {

    void onSuccess(String result);

    void onError(int responseCode, String debugMessage);
}
