package com.xiaomi.billingclient.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.xiaomi.billingclient.callback.H5Callback;
import com.xiaomi.billingclient.callback.WebViewLoadListener;

import org.json.JSONException;
import org.json.JSONObject;
import com.xiaomi.billingclient.api.BillingClient;

/**
 * WebView for the store's pages: runs script, exposes {@link JsBridge} to the page as
 * {@code window.IapJsBridge} and opens intent/market links through {@link IntentWebViewClient}.
 * The page calls pageLoadFinish when it is ready and answers a bridge call through valueCallBack
 * with {"code": 0, "data": {...}} or {"code": n, "message": "..."}.
 */
public class FloatWebView extends WebView {
    /**
     * Page scripts call the bridge as window.IapJsBridge, so renaming this breaks every page that
     * uses it.
     */
    public static final String BRIDGE_NAME = "IapJsBridge";

    public WebViewLoadListener loadListener;
    public H5Callback h5Callback;

    public FloatWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public FloatWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Registered in the constructor, before any page loads, so the first page loaded already
        // sees the bridge.
        addJavascriptInterface(new JsBridge(this), BRIDGE_NAME);
        setWebViewClient(new IntentWebViewClient(context) {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures count; a failed image or script inside a loaded page
                // does not report a load error.
                if (request.isForMainFrame() && loadListener != null) {
                    loadListener.onLoadError();
                }
            }
        });
    }

    public void setWebViewLoadListener(WebViewLoadListener listener) {
        this.loadListener = listener;
    }

    public void setH5ToCallBack(H5Callback callback) {
        this.h5Callback = callback;
    }

    /**
     * The page's answer to the pending bridge call; code 0 hands "data" (as JSON text) to onSuccess.
     */
    public void onValue(String value) {
        // Read once into a local so the null check and the calls below use the same callback even
        // if it is replaced meanwhile.
        H5Callback callback = h5Callback;
        if (callback == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(value);
            // A missing or non-numeric code counts as ERROR, so {"data":{}} alone is reported as
            // an error, not success.
            int code = json.optInt("code", BillingClient.BillingResponseCode.ERROR);
            if (code == BillingClient.BillingResponseCode.OK) {
                // A missing data field arrives as an empty string.
                callback.onSuccess(json.optString("data"));
            } else {
                callback.onError(code, json.optString("message"));
            }
        } catch (JSONException | NullPointerException e) {
            callback.onError(BillingClient.BillingResponseCode.ERROR, "illegal h5 result: " + value);
        }
    }
}
