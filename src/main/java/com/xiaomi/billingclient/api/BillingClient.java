package com.xiaomi.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.billingclient.floatview.FloatViewManager;
import com.xiaomi.billingclient.impl.AcknowledgeCallback;
import com.xiaomi.billingclient.impl.AcknowledgeServiceCallback;
import com.xiaomi.billingclient.impl.BillingClientImpl;
import com.xiaomi.billingclient.impl.ConsumeCallback;
import com.xiaomi.billingclient.impl.ConsumeServiceCallback;
import com.xiaomi.billingclient.impl.H5Bridge;
import com.xiaomi.billingclient.impl.PaymentWebCallback;
import com.xiaomi.billingclient.impl.ProxyPaymentCallback;
import com.xiaomi.billingclient.impl.QueryPurchasesCallback;
import com.xiaomi.billingclient.impl.QueryPurchasesServiceCallback;
import com.xiaomi.billingclient.impl.SkuDetailsCallback;
import com.xiaomi.billingclient.impl.SkuDetailsDispatcher;
import com.xiaomi.billingclient.impl.SkuDetailsReportCallback;
import com.xiaomi.billingclient.ui.ProxyBillingActivity;
import com.xiaomi.billingclient.util.UiUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.List;

/**
 * This class provides all the functions to be called by an app for in-app billing:
 * getting details for in-app products and subscriptions, purchasing/subscribing and querying purchases.
 */
public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
        String ALL = "all";
    }

    /**
     * These response codes are the same as those delivered to purchase/SKU details listeners.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int OK = 0;                      //成功
        int USER_CANCELED = 1;           //用户主动点击取消按钮
        int SERVICE_UNAVAILABLE = 2;     //服务端抛出的service unavailable错误
        int BILLING_UNAVAILABLE = 3;     //服务端抛出的billing unavailable错误
        int ITEM_UNAVAILABLE = 4;        //服务端抛出的item unavailable错误
        int DEVELOPER_ERROR = 5;         //访问内部异常
        int ERROR = 6;                   //访问正常，但返回error
        int ITEM_ALREADY_OWNED = 7;      //已购买的商品
        int ITEM_NOT_OWNED = 8;          //未购买的商品
        int PAYMENT_UNKNOWN= 9;          //已提交支付但处于未知状态
        int PAYMENT_SHOW_DIALOG = 10;    //拉起了支付界面
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int SERVICE_TIMEOUT = -3;
        int NET_NOT_WORK = -4;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface OrientationType {
        int LANDSCAPE = 0;
        int PORTRAIT = 1;
    }
    /**
     * Returns a builder instance. App should use this method to get an instance of
     * {@code BillingClient.Builder} and use it to build {@code BillingClient}
     *
     * @param activity Pass an Activity instance of the app
     */
    public static BillingClient.Builder newBuilder(final Activity activity) {
        // Every BillingClient shares the single BillingClientImpl instance, so building a second
        // client reuses and re-initialises the same state.
        final BillingClientImpl client = BillingClientImpl.getInstance();
        client.init(activity);
        return new Builder();
    }

    @Deprecated
    public static BillingClient.Builder newBuilder(final Context context) {
        final BillingClientImpl client = BillingClientImpl.getInstance();
        client.init(context);
        return new Builder();
    }

    /**
     * Constructs a new {@code BillingClient} instance. See {@code BillingClient.Builder}
     * {@link BillingClient.Builder#build()} method.
     */
    private BillingClient(final Builder builder) {
        final BillingClientImpl client = BillingClientImpl.getInstance();
        // The listener replaces any one set by an earlier client, since all clients share one
        // BillingClientImpl.
        client.setPurchasesUpdatedListener(builder.purchasesUpdatedListener);
    }

    /**
     * Checks if the client is currently connected to the service, so that requests other than
     * {@link #startConnection} can be made.
     *
     * @return {@code True} if client is ready, {@code false} otherwise.
     */
    public boolean isReady() {
        final BillingClientImpl client = BillingClientImpl.getInstance();
        return client.isConnected();
    }

    public void endConnection() {
        final BillingClientImpl client = BillingClientImpl.getInstance();
        // H5 mode is cleared on every call, even when the service is not unbound below.
        client.isH5Mode = false;
        // Unbinding happens only when the client reports connected and neither the context nor
        // the connection is null; after it, billingManager is null and connectionState
        // is 0, so isReady should report not connected.
        if (!UiUtils.isAnyNull(client.context, client.serviceConnection) && client.isConnected()) {
            Log.d(client.tag, "endConnection");
            client.context.unbindService(client.serviceConnection);
            client.billingManager = null;
            client.connectionState = 0;
        }
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        final BillingClientImpl client = BillingClientImpl.getInstance();
        // When not connected the listener is called synchronously on the caller's thread with a
        // service-unavailable result and an empty token.
        if (!client.isConnected()) {
            listener.onConsumeResponse(client.serviceUnavailableResult(), "");
        } else {
            Log.d(client.tag, "consumePurchase = ");
            if (client.isH5Mode){
                H5Bridge.consumePurchase(client.context, purchaseToken, new ConsumeCallback(client, listener, purchaseToken));
            }else {
                try {
                    // Codes passed to reportProcess identify the step: 11 consume, 10 acknowledge,
                    // 9 query purchases, 7 launch payment, 6 query SKU details.
                    client.reportProcess(11);
                    client.billingManager.consumePurchase(purchaseToken, new ConsumeServiceCallback(client, listener, purchaseToken));
                } catch (Exception e){
                    Log.d(client.tag, "consumePurchase exception :"+e.getMessage());
                }
            }
        }
    }

    public void acknowledgePurchase(final String purchaseToken, final AcknowledgePurchaseResponseListener listener) {
        final BillingClientImpl client = BillingClientImpl.getInstance();
        if (!client.isConnected()) {
            listener.onAcknowledgePurchaseResponse(client.serviceUnavailableResult());
        } else {
            Log.d(client.tag, "acknowledgePurchase = ");
            if (client.isH5Mode){
                H5Bridge.acknowledgePurchase(client.context, purchaseToken, new AcknowledgeCallback(client, listener));
            }else {
                try {
                    client.reportProcess(10);
                    client.billingManager.acknowledgePurchase(purchaseToken, new AcknowledgeServiceCallback(client, listener));
                } catch (Exception e){
                    Log.d(client.tag, "acknowledgePurchase exception :"+e.getMessage());
                }
            }
        }
    }

    /**
     * In order to start setup, call this method. App should implement
     * {@link BillingClientStateListener} to be notified when setup is finished.
     *
     * @param listener Implementation of {@link BillingClientStateListener}
     */
    public void startConnection(final BillingClientStateListener listener) {
        final BillingClientImpl client = BillingClientImpl.getInstance();
        client.startConnection(listener);
    }

    /**
     * Initiate the billing flow; in other words, purchase or subscribe to a particular SKU.
     *
     * @param activity         to launch the new billing UI
     * @param billingFlowParams specifies the gory details of a purchase order.
     * @return BillingResult {@link BillingResult}
     */
    public BillingResult launchBillingFlow(final Activity activity, final BillingFlowParams billingFlowParams) {
        final BillingClientImpl client = BillingClientImpl.getInstance();
        if (!client.isConnected()) {
            return client.serviceUnavailableResult();
        }
        Log.d(client.tag, "launchBillingFlow");
        final SkuDetails skuDetails = billingFlowParams.getSkuDetails();

        final long currentTime = System.currentTimeMillis();
        final long interval = currentTime - client.startTime;
        Log.d(client.tag, "launchBillingFlow.interval = " + interval);
        // A second launch within 1500 ms of the last accepted one is rejected; startTime only
        // moves forward on accepted calls, so repeated fast taps keep failing until 1.5 s pass
        // after the last success. Example: accepted at t=10000, a call at t=11200 gives interval
        // 1200 and is refused, a call at t=11600 gives 1600 and is accepted.
        final boolean isFast = (interval < 1500L);
        if (!isFast) {
            client.startTime = currentTime;
        }
        if (isFast) {
            return client.createResult(BillingResponseCode.ERROR, "launch billing too fast, ignore this request");
        }
        if (client.isH5Mode){
            H5Bridge.launchBillingFlow(activity, skuDetails.getSku(),
                    billingFlowParams.getObfuscatedAccountId(), billingFlowParams.getObfuscatedProfileId(),
                    billingFlowParams.getWebHookUrl(), new PaymentWebCallback(client, activity));
            return client.createResult(BillingResponseCode.OK, "launch billing success");
        }
        // A true result from isFeatureNotSupported means "not supported" here and the request
        // is refused with FEATURE_NOT_SUPPORTED before any payment is started.
        if (client.isFeatureNotSupported(billingFlowParams.getSkuDetails().getType())) {
            return client.createResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Current client doesn't support subscriptions.");
        }
        // Below plugin version 113 the purchase goes through the bound billingManager directly;
        // from 113 on it is started through ProxyBillingActivity with all parameters packed into
        // the intent.
        if (client.pluginVersion < 113) {
            Log.d(client.tag, "launchPaymentFlow = ");
            try {
                client.reportProcess(7);
                client.billingManager.setWebHookUrl(billingFlowParams.getWebHookUrl());
                client.billingManager.launchPayment(billingFlowParams.getSkuDetails().getSku(),
                        billingFlowParams.getObfuscatedAccountId(),billingFlowParams.getObfuscatedProfileId(),
                        new ProxyPaymentCallback(client, activity));
            } catch (Exception e){
                // A failure in the direct path is only reported with code 17; the method still
                // falls through and returns OK to the caller.
                client.reportProcess(17);
            }
        } else {
            Log.d(client.tag, "startLaunchPayment = ");
            client.checkForeground(activity);
            client.showPaymentDialog();
            // the proxy activity picks the callback up from a static field
            ProxyBillingActivity.callback = client.proxyCallback;
            Intent intent = new Intent(activity, ProxyBillingActivity.class);
            intent.putExtra("packageName", activity.getPackageName());
            intent.putExtra("skuType",billingFlowParams.getSkuDetails().getType());
            Bundle bundle = new Bundle();
            bundle.putString("devVersionName", client.appVersionName);
            bundle.putInt("devVersionCode", client.appVersionCode);
            bundle.putString("sku", billingFlowParams.getSkuDetails().getSku());
            // Subscription replacement extras are added only when update params were supplied;
            // otherwise the proxy sees no oldPurchaseToken.
            if(billingFlowParams.getSubscriptionUpdateParams()!= null){
                bundle.putString("oldPurchaseToken",billingFlowParams.getSubscriptionUpdateParams().getOldPurchaseToken());
                bundle.putInt("subscriptionReplaceMode",billingFlowParams.getSubscriptionUpdateParams().getSubscriptionReplacementMode());
            }
            bundle.putBoolean("isOfferPersonalized", billingFlowParams.isOfferPersonalized());
            bundle.putString("offerToken", billingFlowParams.getOfferToken());
            bundle.putString("obfuscatedAccountId", billingFlowParams.getObfuscatedAccountId());
            bundle.putString("obfuscatedProfileId", billingFlowParams.getObfuscatedProfileId());
            bundle.putString("webhook", billingFlowParams.getWebHookUrl());
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
        return client.createResult(BillingResponseCode.OK, "launch billing success");
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener.
     *
     * @param skuType {@link SkuType  inapp or  subs}
     */
    public void queryPurchasesAsync(@SkuType final String skuType, final PurchasesResponseListener listener) {
        final BillingClientImpl client = BillingClientImpl.getInstance();
        // Locking the shared client serialises queries against each other and against other code
        // synchronised on the same instance.
        synchronized (client) {
            if (!client.isConnected()) {
                // A disconnected client still gets a response, with an empty list rather than
                // null.
                listener.onQueryPurchasesResponse(client.serviceUnavailableResult(),
                        Collections.<Purchase>emptyList());
            } else {
                Log.d(client.tag, "queryPurchasesAsync = ");
                if (client.isH5Mode){
                    H5Bridge.queryPurchases(client.context, skuType, new QueryPurchasesCallback(client, listener));
                }else {
                    try {
                        client.reportProcess(9);
                        client.billingManager.queryPurchases(skuType,new QueryPurchasesServiceCallback(client, listener));
                    } catch(Exception e){
                        Log.d(client.tag, "queryPurchasesAsync exception :"+e.getMessage());
                    }
                }
            }
        }
    }

    public void querySkuDetailsAsync(final SkuDetailsParams skuDetailsParams, final SkuDetailsResponseListener listener) {
        final BillingClientImpl client = BillingClientImpl.getInstance();
        synchronized (client) {
            if (!client.isConnected()) {
                listener.onSkuDetailsResponse(client.serviceUnavailableResult(),
                        Collections.<SkuDetails>emptyList());
            } else {
                Log.d(client.tag, "querySkuDetailsAsync");
                if (client.isH5Mode){
                    H5Bridge.querySkuDetails(client.context, skuDetailsParams.getSkuType(),
                            skuDetailsParams.getSkuList(), new SkuDetailsCallback(client, listener));
                }else {
                    try {
                        client.reportProcess(6);
                        final String skuType = skuDetailsParams.getSkuType();
                        if (client.isFeatureNotSupported(skuType)) {
                            Log.d(client.tag, "no support subscription billing");
                            final BillingResult result = client.createResult(BillingResponseCode.FEATURE_NOT_SUPPORTED,
                                    "Current client doesn't support subscriptions.");
                            final List<SkuDetails> detailsList = Collections.emptyList();
                            // The unsupported result is posted to the main handler so the listener
                            // is called asynchronously, like the normal query path.
                            client.mainHandler.post(new SkuDetailsDispatcher(client, listener, result, detailsList));
                        } else {
                            client.billingManager.querySkuDetails(skuType, skuDetailsParams.getSkuList(),
                                    new SkuDetailsReportCallback(client, listener));
                        }
                    } catch (Exception e){
                        Log.d(client.tag, "querySkuDetailsAsync exception :"+e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 判断支付插件版本是否支持订阅商品
     *
     * @return true if supported, false otherwise.
     */

    public boolean supportSubscription() {
        final BillingClientImpl client = BillingClientImpl.getInstance();
        // Subscriptions require plugin version 121 or higher; launchBillingFlow uses 113 as its
        // own separate threshold.
        return client.pluginVersion >= 121;
    }

    /**
     * Launch the subscriptions list screen.
     *
     * @param activity    App activity
     * @param requestCode The code for acquiring the result of the activity
     * @param reserveData Reserved field
     */
    public void linkedSubsList(final Activity activity, int requestCode, final String reserveData) {
        final BillingClientImpl client = BillingClientImpl.getInstance();
        // The bind intent is created first; the launch intent below is then checked for a
        // resolvable target and nothing starts if none exists, with only a log line.
        client.createBindIntent();
        Intent intent = UiUtils.buildLaunchIntent("com.xiaomi.global.payment.MI_SUBSCRIPTION_LIST",
                "com.xiaomi.global.payment.MI_SUBSCRIPTION_LIST_DISCOVER");
        if (!UiUtils.canResolveIntent(activity, intent)) {
            Log.d(client.tag, "Current client doesn't support subscriptions.PluginVersionCode = " + client.pluginVersion);
        } else {
            intent.putExtra("flag", "billingClient");
            Bundle bundle = new Bundle();
            bundle.putString("packageName", activity.getPackageName());
            bundle.putString("reserve_data", reserveData);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Launch the subscription detail screen.
     *
     * @param activity      App activity
     * @param requestCode   The code for acquiring the result of the activity
     * @param purchaseToken The purchase token for subscription detail
     * @param reserveData   Reserved field
     */
    public void linkedSubsDetail(final Activity activity, int requestCode, final String purchaseToken, final String reserveData) {
        final BillingClientImpl client = BillingClientImpl.getInstance();
        // An empty purchase token ends the call with only a log entry; no result is delivered for
        // requestCode.
        if (UiUtils.isAnyEmpty(purchaseToken)) {
            Log.d(client.tag, "purchaseToken is empty");
            return;
        }
        client.createBindIntent();
        Intent intent = UiUtils.buildLaunchIntent("com.xiaomi.global.payment.MI_SUBSCRIPTION_DETAIL",
                "com.xiaomi.global.payment.MI_SUBSCRIPTION_DETAIL_DISCOVER");
        if (!UiUtils.canResolveIntent(activity, intent)) {
            Log.d(client.tag, "Current client doesn't support subscriptions.PluginVersionCode = " + client.pluginVersion);
        } else {
            intent.putExtra("flag", "billingClient");
            Bundle bundle = new Bundle();
            bundle.putString("packageName", activity.getPackageName());
            bundle.putString("purchaseToken", purchaseToken);
            bundle.putString("reserve_data", reserveData);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Passes the screen orientation to the billing service.
     */
    public void setScreenOrientation(@OrientationType int orientation) {
        final BillingClientImpl client = BillingClientImpl.getInstance();
        if (!client.isConnected()) {
            // Ignored silently while disconnected; the orientation is not stored for later.
            return;
        }
        Log.d(client.tag, "setScreenOrientation");
        if (client.isH5Mode){
            // In H5 mode the orientation is not forwarded anywhere.
        }else {
            try {
                client.billingManager.setScreenOrientation(orientation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void enableFloatView(Activity activity) {
        final BillingClientImpl client = BillingClientImpl.getInstance();
        client.enableFloatView(activity);
    }

    public void dismissFloatView() {
        final BillingClientImpl client = BillingClientImpl.getInstance();
        // Float views are dismissed only when the plugin is available.
        if (!client.isPluginUnavailable()) {
            FloatViewManager.InstanceHolder.instance.dismissAllFloatView();
        }
    }

    public static final class Builder {

        private PurchasesUpdatedListener purchasesUpdatedListener;

        private Builder() {
        }

        /**
         * Constructs a new instance of {@link BillingClient}.
         *
         * @return BillingClient return value.
         */
        public BillingClient build() {
            return new BillingClient(this);
        }

        /**
         * Returns the same builder so calls can be chained; build may be called without a
         * listener, in which case null is passed on.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }
    }

}
