/*
 * Hosts the payment page in a WebView and reports to the static purchaseListener when it closes.
 * When a non-empty "payInfo" extra is present, a PaymentPageCallback built from it is attached as
 * the load listener before the fixed page address loads. Results from a child activity started
 * with request code 100 are forwarded into the page by calling its JavaScript functions. Unless
 * normalExit is true when the activity is destroyed, the listener receives PAYMENT_UNKNOWN with an
 * empty purchase list.
 */
package com.xiaomi.billingclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.xiaomi.billingclient.R;
import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.PurchasesUpdatedListener;
import com.xiaomi.billingclient.g.PaymentPageCallback;
import com.xiaomi.billingclient.g.PaymentResultRunnable;
import com.xiaomi.billingclient.util.UiUtils;
import com.xiaomi.billingclient.web.SdkWebView;

import org.json.JSONObject;

import java.util.Collections;

public class ClientPaymentWebActivity extends Activity {
    public final String logTag = "ClientPaymentWebActivity";
    /**
     * Static and shared by every instance; reports go out only while it is non-null, and onDestroy
     * here does not reset it.
     */
    public static PurchasesUpdatedListener purchaseListener;
    public SdkWebView webView;
    public boolean normalExit;
    public boolean cancelable = true;

    public ClientPaymentWebActivity() {
    }

    /**
     * Static setter that returns the value it stored, so a caller can set the flag and use the
     * result in one expression.
     */
    public static boolean setNormalExit(ClientPaymentWebActivity activity, boolean normalExit) {
        activity.normalExit = normalExit;
        return normalExit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");
        UiUtils.setTransparentStatusBar(this);
        this.setContentView(R.layout.iap_activity_webview);

        webView = findViewById(R.id.web_view);

        Intent intent = getIntent();
        String payInfo = intent.getStringExtra("payInfo");
        if (!TextUtils.isEmpty(payInfo)) {
            webView.setWebViewLoadListener(new PaymentPageCallback(this, payInfo));
        }
        webView.loadUrl("https://pay.example");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == 200) {
                String bindInfo = data.getStringExtra("bindInfo");
                if (!TextUtils.isEmpty(bindInfo)) {
                    // JSONObject.quote wraps the text in double quotes and escapes it, so it
                    // reaches the page as one JavaScript string literal rather than as code.
                    webView.loadUrl("javascript:window.sendBindInfo(" + JSONObject.quote(bindInfo) + ")");
                }
            } else if (resultCode == 300) {
                String type = data.getStringExtra("type");
                Log.d(logTag, "type == " + type);
                // String.valueOf turns a missing type into the text "null". A 300 result with type
                // "1" is what ClientExtraWebActivity returns when its exit dialog is confirmed.
                webView.loadUrl("javascript:window.backPaymentPage(" + JSONObject.quote(String.valueOf(type)) + ")");
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy.h5.mNormalExit == " + normalExit);
        if (!normalExit && purchaseListener != null) {
            BillingResult.Builder builder = BillingResult.newBuilder();
            builder.setDebugMessage("Payment unknown");
            builder.setResponseCode(BillingClient.BillingResponseCode.PAYMENT_UNKNOWN);
            purchaseListener.onPurchasesUpdated(builder.build(), Collections.emptyList());
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                handleUserCancel();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void handleUserCancel() {
        Log.d(logTag, "userCancel-cancelable = " + cancelable);
        // When cancelable is false, the back key at the start of the history does nothing.
        // Otherwise the result runnable with code "3" is queued on the UI thread through the
        // WebView.
        if(cancelable) {
            webView.post(new PaymentResultRunnable(this, "3", ""));
        }
    }
}
