/*
 * Runs billing operations by calling JavaScript functions inside a freshly loaded web page. Each
 * public method packs its arguments into a quoted string, builds a javascript: URL naming the page
 * function, and posts loadPage to the main-thread handler. loadPage first loads the message page.
 * Only when that page reports ready does it attach the caller's H5Callback and run the script.
 * queryPurchases also prunes a stored list of pending orders before making its call.
 */
package com.xiaomi.billingclient.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.xiaomi.billingclient.config.UrlConfig;
import com.xiaomi.billingclient.callback.H5Callback;
import com.xiaomi.billingclient.callback.WebViewLoadListener;
import com.xiaomi.billingclient.util.DeviceUtils;
import com.xiaomi.billingclient.util.UiUtils;
import com.xiaomi.billingclient.web.FloatWebView;
import com.xiaomi.billingclient.api.BillingClient;

/**
 * jsbridge接口实现类
 *
 */
public class H5Bridge {
    public static final String TAG = "a";

    /**
     * WebView objects must be created and driven on the UI thread, so every page load is posted
     * through this shared main-looper handler.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void acknowledgePurchase(Context context, String purchaseToken, H5Callback callback) {
        Log.d(TAG, "acknowledgePurchaseH5");
        // JSONObject.quote turns the token into an escaped JavaScript string literal, so any
        // quotes or backslashes in it stay inside the argument.
        mainHandler.post(() -> loadPage(context, "javascript:window.acknowledgePurchase(" + JSONObject.quote(purchaseToken) + ")", callback));
    }

    public static void launchBillingFlow(Activity activity, String sku, String obfuscatedAccountId, String obfuscatedProfileId,
                                  String webhook, H5Callback callback) {
        Log.d(TAG, "launchBillingFlowH5");

        JSONObject json = new JSONObject();
        try {
            json.put("sku", sku);
            json.put("obfuscatedAccountId", obfuscatedAccountId);
            json.put("obfuscatedProfileId", obfuscatedProfileId);
            json.put("webhook", webhook);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON text is quoted again, so the page function receives it as one string argument
        // rather than as an object literal.
        String quotedJson = JSONObject.quote(json.toString());
        mainHandler.post(() -> loadPage(activity, "javascript:window.launchBillingFlow("+ quotedJson + ")", callback));
    }

    public static void queryPurchases(Context context, String skuType, H5Callback callback) {
        Log.d(TAG, "queryPurchasesH5");
        JSONObject json = new JSONObject();
        try {
            json.put("skuType", skuType);

            String unknownOrders = DeviceUtils.getSharedPref(context, "unknown_orders");
            // With no stored orders, the callback gets an empty purchase list at once on the
            // calling thread, and no page is loaded.
            if (UiUtils.isAnyEmpty(unknownOrders) || TextUtils.equals(unknownOrders, "[]")) {
                callback.onSuccess("{purchases:[]}");
                return;
            }

            JSONArray jsonArray = new JSONArray(unknownOrders);
            JSONArray array = new JSONArray();
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                // A missing orderTime reads as 0, which is always more than four days old, so such
                // entries are dropped.
                long time = obj.optLong("orderTime");
                String pkg = obj.optString("pkg");
                long day = 24 * 3600 * 1000;
                // Four days is 4 × 86,400,000 = 345,600,000 ms; an order placed five days ago
                // exceeds this and is removed.
                boolean isBefore = (new Date().getTime() - time) > 4 * day;                   // 判断订单是否超过4天
                if (isBefore) {
                    // After index i is removed, later entries shift down one place, so len and i
                    // both drop by one and the entry that moved into i is examined next.
                    jsonArray.remove(i);
                    len--;
                    i--;
                } else if (TextUtils.equals(pkg, ClientConfig.ConfigHolder.instance.packageName)) {
                    JSONObject o = new JSONObject();
                    o.put("id", obj.optString("orderId"));
                    array.put(o);
                }
            }
            DeviceUtils.putSharedPref(context, "unknown_orders", jsonArray.toString());
            json.put("orderList", array);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mainHandler.post(() -> loadPage(context, "javascript:window.queryPurchases("+JSONObject.quote(json.toString())+")", callback));
    }

    public static void consumePurchase(Context context, String purchaseToken, H5Callback callback) {
        Log.d(TAG, "consumePurchaseH5");
        mainHandler.post(() -> loadPage(context, "javascript:window.consumePurchase(" + JSONObject.quote(purchaseToken) + ")", callback));
    }

    public static void querySkuDetails(Context context, String skuType, List<String> skuList, H5Callback callback) {
        Log.d(TAG, "querySkuDetailsH5");

        JSONObject json = new JSONObject();
        try {
            json.put("skuType", skuType);
            JSONArray skuArray = new JSONArray();
            for (int i = 0; i < skuList.size(); i++) {
                JSONObject obj = new JSONObject();
                // put returns the same JSONObject, so each array element is an object holding the
                // SKU under id.
                skuArray.put(obj.put("id", skuList.get(i)));
            }
            json.put("skuList", skuArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String quotedJson = JSONObject.quote(json.toString());
        mainHandler.post(() -> loadPage(context, "javascript:window.querySkuList("+ quotedJson + ")", callback));
    }

    public static void loadPage(Context context, String url, H5Callback callback) {
        FloatWebView webView = new FloatWebView(context);
        webView.setWebViewLoadListener(new WebViewLoadListener() {
            @Override
            public void onLoadReady() {
                // The script call is posted rather than run inline. The callback is attached
                // before the URL loads so that the page's result has somewhere to go.
                mainHandler.post(() -> {
                    webView.setH5ToCallBack(callback);
                    webView.loadUrl(url);
                });
            }

            @Override
            public void onLoadError() {
                // If the message page fails to load, ERROR is reported directly and the script is
                // never run.
                callback.onError(BillingClient.BillingResponseCode.ERROR, "request error,please check the network");
            }
        });
        webView.loadUrl(UrlConfig.MESSAGE_URL);
    }
}
