/*
 * Exposes native operations to page JavaScript through @JavascriptInterface methods: opening
 * screens and popups, reporting payment results, account login, device and configuration data, and
 * string storage in the SDK preference file. Interface calls arrive on a WebView background
 * thread, so methods touching views, popups or navigation hop to the UI thread through mainHandler
 * or View.post. Several methods cast the WebView or its context to ClientPaymentWebActivity,
 * ClientExtraWebActivity or FloatWebView, so each needs a view hosted by that type. Answers reach
 * the page as return values or through javascript: URLs calling window.loginResult and
 * window.userInfoCallback.
 */
package com.xiaomi.billingclient.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.xiaomi.billingclient.callback.StringCallback;
import com.xiaomi.billingclient.callback.WebViewLoadListener;
import com.xiaomi.billingclient.impl.BillingClientImpl;
import com.xiaomi.billingclient.impl.ClientConfig;
import com.xiaomi.billingclient.impl.LoginCallback;
import com.xiaomi.billingclient.impl.SilentLoginCallback;
import com.xiaomi.billingclient.overlay.CouponFloatManager;
import com.xiaomi.billingclient.overlay.FloatWebPopup;
import com.xiaomi.billingclient.floatview.FloatViewManager;
import com.xiaomi.billingclient.g.LaunchExtraWebRunnable;
import com.xiaomi.billingclient.g.PaymentResultRunnable;
import com.xiaomi.billingclient.ui.ClientExtraWebActivity;
import com.xiaomi.billingclient.ui.ClientPaymentWebActivity;
import com.xiaomi.billingclient.util.DeviceUtils;
import com.xiaomi.billingclient.util.UiUtils;

import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

    public static final String TAG = "d";

    public final WebView webView;
    /**
     * Bound to the main looper because bridge calls arrive off the UI thread, and WebView and
     * popup methods must run on it.
     */
    public final Handler mainHandler;

    public JsBridge(WebView webView) {
        this.webView = webView;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @JavascriptInterface
    public void openWebView(String id, String url) {
        Log.d(TAG, "openWebView");
        // Needs a ClientPaymentWebActivity host; a finishing or destroyed activity drops the
        // request, otherwise launching is posted to the UI thread through the activity's webView.
        ClientPaymentWebActivity webActivity = (ClientPaymentWebActivity) webView.getContext();
        if (webActivity == null || webActivity.isFinishing() || webActivity.isDestroyed())
            return;
        webActivity.webView.post(new LaunchExtraWebRunnable(webActivity, id, url));
    }

    @JavascriptInterface
    public void payResult(String code, String msg) {
        Log.d(TAG, "payResult");
        // Same guard as openWebView; the code and message are handed to PaymentResultRunnable on
        // the UI thread.
        ClientPaymentWebActivity webActivity = (ClientPaymentWebActivity) webView.getContext();
        if (webActivity == null || webActivity.isFinishing() || webActivity.isDestroyed())
            return;
        webActivity.webView.post(new PaymentResultRunnable(webActivity, code, msg));
    }

    @JavascriptInterface
    public void doPayment(String orderId) {
        Log.d(TAG, "doPayment");
        Context context = webView.getContext();
        // Appends an entry to the unknown_orders preference, a JSON array of {orderTime, orderId,
        // pkg} objects, unless the orderId text already appears in the stored value, so repeat
        // calls for one order add a single entry.
        String unknownOrder = DeviceUtils.getSharedPref(context, "unknown_orders");
        if (unknownOrder.contains(orderId)) {
            Log.d(TAG, "has contains");
        } else {
            JSONObject itemGroup = new JSONObject();
            try {
                // Epoch milliseconds; e.g. starting from "" with order A, the stored value becomes
                // [{"orderTime":…,"orderId":"A","pkg":…}].
                itemGroup.put("orderTime", new Date().getTime());
                itemGroup.put("orderId", orderId);
                String pkg = ClientConfig.ConfigHolder.instance.packageName;
                itemGroup.put("pkg", pkg);
                // An empty preference starts a new array; stored text that is not a JSON array
                // throws JSONException and this order is not recorded.
                JSONArray jsonArray = new JSONArray(TextUtils.isEmpty(unknownOrder) ? "[]" : unknownOrder);
                jsonArray.put(itemGroup);
                DeviceUtils.putSharedPref(context, "unknown_orders", jsonArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void openFloatPanel(final String type) {
        Log.d(TAG, "openFloatPanel");
        // Popup work must run on the main thread, so it is posted to mainHandler.
        mainHandler.post(() -> showFloatPanel(type));
    }

    public static void showFloatPanel(String type) {
        FloatWebPopup.InstanceHolder.instance.show(type);
    }

    public static void closeFloatPanel() {
        CouponFloatManager.InstanceHolder.instance.dismiss();
    }

    @JavascriptInterface
    public void closeFloatCoupon() {
        Log.d(TAG, "closeFloatCoupon()");
        // Dismisses the CouponFloatManager singleton on the main thread, not the FloatWebPopup
        // opened by openFloatPanel.
        mainHandler.post(JsBridge::closeFloatPanel);
    }

    @JavascriptInterface
    public void openFeedBack(String url) {
        Log.d(TAG, "openFeedBack()");
        // Each open* launcher passes the url with an action pair to FloatViewManager.launchAction.
        // The plain and _DISCOVER forms match the two parameters of UiUtils.buildLaunchIntent,
        // which picks one by the configured target package.
        String action = "com.xiaomi.global.payment.MI_FEEDBACK";
        String discoverAction = "com.xiaomi.global.payment.MI_FEEDBACK_DISCOVER";
        FloatViewManager.InstanceHolder.instance.launchAction(url, action, discoverAction);
    }

    @JavascriptInterface
    public void openSubscriptionList(String url) {
        Log.d(TAG, "openSubscriptionList()");
        // Same pattern as openFeedBack with the subscription-list action pair.
        String action = "com.xiaomi.global.payment.MI_SUBSCRIPTION_LIST";
        String discoverAction = "com.xiaomi.global.payment.MI_SUBSCRIPTION_LIST_DISCOVER";
        FloatViewManager.InstanceHolder.instance.launchAction(url, action, discoverAction);
    }

    @JavascriptInterface
    public void openOrderList(String url) {
        Log.d(TAG, "openOrderList()");
        // Same pattern with the order-list action pair.
        String action = "com.xiaomi.global.payment.MI_ORDERSLIST";
        String discoverAction = "com.xiaomi.global.payment.MI_ORDERSLIST_DISCOVER";
        FloatViewManager.InstanceHolder.instance.launchAction(url, action, discoverAction);
    }

    @JavascriptInterface
    public void openPayMethod(String url) {
        Log.d(TAG, "openPayMethod()");
        // Same pattern with the payment-method action pair.
        String action = "com.xiaomi.global.payment.MI_PAYMETHOD";
        String discoverAction = "com.xiaomi.global.payment.MI_PAYMETHOD_DISCOVER";
        FloatViewManager.InstanceHolder.instance.launchAction(url, action, discoverAction);
    }

    @JavascriptInterface
    public void valueCallBack(String methodName) {
        // Requires the WebView to be a FloatWebView and forwards the name unchanged to its
        // onValue.
        Log.d(TAG, "valueCallBack");
        ((FloatWebView) webView).onValue(methodName);
    }

    @JavascriptInterface
    public void closeWebView() {
        Log.d(TAG, "closeWebView");
        // Posted to the view's UI thread; the starting component receives result code 300 with
        // extra type="2" before the activity finishes. postMessage also ends here.
        webView.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = (Activity) webView.getContext();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                Intent data = new Intent().putExtra("type", "2");
                activity.setResult(300, data);
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void saveBindInfo(String bindInfo) {
        // Requires a ClientExtraWebActivity host; returns bindInfo under result code 200 and
        // finishes that activity.
        ClientExtraWebActivity activity = (ClientExtraWebActivity) webView.getContext();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("bindInfo", bindInfo);
        activity.setResult(200, intent);
        activity.finish();
    }

    @JavascriptInterface
    public String deviceInfo() {

        JSONObject info = new JSONObject();
        Context context;
        String netType;
        try {
            // A JSONException stops filling, and the fields added so far are still returned, so
            // the result is never null. The marketing-name property is preferred over Build.MODEL
            // when non-empty.
            String marketName = DeviceUtils.getSystemProperty("ro.product.marketname", "");
            info.put("model", TextUtils.isEmpty(marketName) ? Build.MODEL : marketName);
            info.put("device_name", Build.DEVICE);
            // Per-install UUID from DeviceUtils, stable until app data is cleared.
            info.put("device", DeviceUtils.getOrCreateUuid(webView.getContext()));
            context = webView.getContext();
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netWorkInfo = manager.getActiveNetworkInfo();
            // "error" stays when no network is connected, and also for connected types other than
            // Wi-Fi and mobile, such as Ethernet.
            netType = "error";
            if (netWorkInfo != null && netWorkInfo.isConnected()) {

                if (netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    netType = "WIFI";
                } else if (netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    int subType = netWorkInfo.getSubtype();
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_NR:
                            netType = "5G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                            netType = "4G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            netType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netType = "2G";
                            break;
                        default:
                            // Unlisted subtypes report their raw subtype name, except TD-SCDMA,
                            // WCDMA and CDMA2000, which are normalized to "3G" ignoring case.
                            String subtypeName = netWorkInfo.getSubtypeName();
                            netType = subtypeName;

                            if (subtypeName.equalsIgnoreCase("TD-SCDMA")
                                    || subtypeName.equalsIgnoreCase("WCDMA")
                                    || subtypeName.equalsIgnoreCase("CDMA2000")) {
                                netType = "3G";
                            }
                    }
                }
            }
            info.put("netType", netType);
            // Uses the system-wide first locale, so an app-level language override is not
            // reflected.
            info.put("language", Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage());
            String region = DeviceUtils.getSystemProperty("ro.miui.region", "");
            // A region system property wins when non-empty; otherwise the default Locale country
            // is sent.
            info.put("region", TextUtils.isEmpty(region) ? Locale.getDefault().getCountry() : region);
            ClientConfig clientConfig = ClientConfig.ConfigHolder.instance;
            info.put("packageName", clientConfig.packageName);
            info.put("pluginVersionCode", BillingClientImpl.InstanceHolder.instance.pluginVersion);
            String testGroups = clientConfig.testGroups;
            // Null or empty testGroups become "" so the key is always present.
            info.put("testGroups", !UiUtils.isAnyEmpty(testGroups) ? testGroups : "");
            info.put("testId", clientConfig.testId);
            // The version code and name are literals here, separate from pluginVersionCode taken
            // from BillingClientImpl.
            info.put("sdkVersionCode", 112);
            info.put("sdkVersionName", "1.1.2");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info.toString();
    }

    @JavascriptInterface
    public String getJsInfo() {
        // jsInfo lives on the ClientConfig singleton, so a value set by one page stays visible to
        // later pages in the process until it is overwritten.
        return ClientConfig.ConfigHolder.instance.jsInfo;
    }

    @JavascriptInterface
    public void setJsInfo(String jsInfo) {
        ClientConfig.ConfigHolder.instance.jsInfo = jsInfo;
    }

    @JavascriptInterface
    public String getJsSpInfo(String key) {
        // Uses the same preference file as the SDK's own keys, such as uuid and unknown_orders, so
        // page keys share that namespace; a missing key reads as "".
        if (webView == null) return "";
        return DeviceUtils.getSharedPref(webView.getContext(), key);
    }

    @JavascriptInterface
    public void setJsSpInfo(String key, String value) {
        if (webView == null) return;
        DeviceUtils.putSharedPref(webView.getContext(), key, value);
    }

    @JavascriptInterface
    public void postMessage(String message) {
        try {
            // Only scheme IAP or kachishop with host finishPage or closeWebView triggers
            // closeWebView; comparisons are case-sensitive, and any other or unparsable message is
            // ignored.
            Uri uri = Uri.parse(message);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if ("IAP".equals(scheme) || "kachishop".equals(scheme)) {
                if ("finishPage".equals(host) || "closeWebView".equals(host)) {
                    closeWebView();
                }
            }
        } catch (Exception ignored) {

        }
    }

    @JavascriptInterface
    public String getSourceType() {
        Log.d(TAG, "getSourceType");
        return "1";
    }

    @JavascriptInterface
    public boolean isDarkMode() {
        Log.d(TAG, "isDarkMode()");
        return DeviceUtils.isDarkMode(webView.getContext());
    }

    @JavascriptInterface
    public void goBack() {
        Log.d(TAG, "goBack");
        // canGoBack is checked on the main thread right before goBack, so an empty history does
        // nothing.
        mainHandler.post(() -> {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        });
    }

    @JavascriptInterface
    public void openWebActivity(String url) {
        Log.d(TAG, "openWebActivity");
        mainHandler.post(() -> launchWebActivity(url));
    }

    /**
     * Runs on the main thread when reached through openWebActivity; delegates to
     * FloatViewManager.openWebPage.
     */
    public static void launchWebActivity(String url) {
        FloatViewManager.InstanceHolder.instance.openWebPage(url);
    }

    @JavascriptInterface
    public boolean isScreenHorizontal() {
        Log.d(TAG, "isScreenHorizontal()");
        // Rotation-based, so a device whose natural orientation is wide reports false at rotation
        // 0.
        return DeviceUtils.isLandscapeByRotation(webView.getContext());
    }

    @JavascriptInterface
    public boolean getFloatBallStatus() {
        Log.d(TAG, "getFloatBallStatus()");
        Context context = webView.getContext();
        if (null == context) {
            return false;
        }
        // Reads float_ball_status as a boolean from the SDK preference file; a missing key or null
        // context gives false.
        return context.getApplicationContext()
                .getSharedPreferences("sdk_shareP_Name", Activity.MODE_PRIVATE)
                .getBoolean("float_ball_status", false);
    }

    @JavascriptInterface
    public void login() {
        Log.d(TAG, "login()");
        BillingClientImpl billingClient = BillingClientImpl.InstanceHolder.instance;
        // onSuccess parses the result as a JSON object, adds result:true and passes it to
        // window.loginResult; onComplete sends result:false. Both post to the main thread because
        // loadUrl must run there. If the result is not valid JSON, onSuccess sends nothing.
        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onSuccess(final String result) {
                mainHandler.post(() -> {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        jsonObject.put("result", true);
                        // JSONObject.quote turns the JSON text into a JavaScript string literal,
                        // so the page receives a string it must parse itself.
                        webView.loadUrl("javascript:window.loginResult(" + JSONObject.quote(jsonObject.toString()) + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onComplete() {
                mainHandler.post(() -> {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("result", false);
                        webView.loadUrl("javascript:window.loginResult(" + JSONObject.quote(jsonObject.toString()) + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
        };
        try {
            // An exception thrown while starting login is only logged, and the page gets no reply.
            billingClient.accountService.login(new LoginCallback(billingClient, stringCallback));
        } catch (Exception e) {
            Log.d(billingClient.tag, "login exception :" + e.getMessage());
        }
    }

    @JavascriptInterface
    public void getUserInfo() {
        BillingClientImpl billingClient = BillingClientImpl.InstanceHolder.instance;
        // Same reply protocol as login, but through silentLogin and window.userInfoCallback.
        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onSuccess(String result) {
                mainHandler.post(() -> {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        jsonObject.put("result", true);
                        webView.loadUrl("javascript:window.userInfoCallback(" + JSONObject.quote(jsonObject.toString()) + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onComplete() {
                mainHandler.post(() -> {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("result", false);
                        webView.loadUrl("javascript:window.userInfoCallback(" + JSONObject.quote(jsonObject.toString()) + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
        };
        try {
            billingClient.accountService.silentLogin(new SilentLoginCallback(billingClient, stringCallback));
        } catch (Exception e) {
            Log.d(billingClient.tag, "getLoginInfo exception :" + e.getMessage());
        }
    }

    @JavascriptInterface
    public void userCancel() {
        Log.d(TAG, "userCancel");
        ClientPaymentWebActivity paymentWebActivity = (ClientPaymentWebActivity) webView.getContext();
        if (paymentWebActivity == null
                || paymentWebActivity.isFinishing()
                || paymentWebActivity.isDestroyed()
        ) return;
        // Unlike closeWebView, this is not posted, so handleUserCancel runs on the bridge thread.
        paymentWebActivity.handleUserCancel();
    }

    @JavascriptInterface
    public void setCancelable(boolean isCancel) {
        Log.d(TAG, "setCancelable");
        ClientPaymentWebActivity paymentWebActivity = (ClientPaymentWebActivity) webView.getContext();
        if (paymentWebActivity == null
                || paymentWebActivity.isFinishing()
                || paymentWebActivity.isDestroyed()
        ) return;
        // Only stores the page's choice on the activity; this method has no other effect.
        paymentWebActivity.cancelable = isCancel;
    }

    @JavascriptInterface
    public void pageLoadFinish() {
        Log.d(TAG, "pageLoadFinish");
        // Requires a FloatWebView; its loadListener, when set, is told the page is ready.
        FloatWebView floatWebView = (FloatWebView) webView;
        WebViewLoadListener listener = floatWebView.loadListener;
        if (null != listener) {
            listener.onLoadReady();
        }
    }

}
