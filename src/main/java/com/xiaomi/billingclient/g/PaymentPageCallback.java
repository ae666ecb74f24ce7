/*
 * Once the payment page reports it is ready, passes the payment info string into it by calling
 * window.paymentInfo through a javascript: URL; load errors are ignored.
 */
package com.xiaomi.billingclient.g;

import com.xiaomi.billingclient.callback.WebViewLoadListener;
import com.xiaomi.billingclient.ui.ClientPaymentWebActivity;

public class PaymentPageCallback implements WebViewLoadListener {

    public final ClientPaymentWebActivity activity;
    public final String paymentInfo;

    public PaymentPageCallback(ClientPaymentWebActivity activity, String paymentInfo) {
        this.activity = activity;
        this.paymentInfo = paymentInfo;
    }

    @Override
    public void onLoadError() {}

    @Override
    public void onLoadReady() {
        // Posting queues the call on the web view's own thread instead of running it on whatever
        // thread delivered onLoadReady.
        activity.webView.post(new Runnable() {
            @Override
            public void run() {
                activity.webView.loadUrl("javascript:" + "window.paymentInfo" + "('" + escapeJsString(paymentInfo) + "')");
            }
        });
    }

    // Escapes the value so it stays inside a single-quoted JavaScript string literal.
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first; escaping quotes first would double the backslashes added
        // in front of them.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
