/*
 * Singleton that connects the app to a billing service in another package, and falls back to a web
 * (H5) mode when binding fails. startConnection stores the listener and calls bindService. The
 * ServiceConnection wraps the binder as a BillingManager, reads the plugin version, reports setup
 * success and may request the float view config, while a failed bind loads a web page and reports
 * success after a delay. connectionState, isH5Mode, pluginVersion and activityRef together decide
 * isConnected, isPluginUnavailable and isFeatureNotSupported. reportProcess sends numbered stage
 * events through the bound manager, tagged with fields from the shared ClientConfig.
 */
package com.xiaomi.billingclient.impl;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.billingclient.BillingManager;
import com.xiaomi.billingclient.callback.ProxyBillingCallback;
import com.xiaomi.billingclient.config.UrlConfig;
import com.xiaomi.billingclient.util.DeviceUtils;
import com.xiaomi.billingclient.util.ReportLock;
import com.xiaomi.billingclient.util.UiUtils;
import com.xiaomi.billingclient.floatview.ConfigLoadCallback;
import com.xiaomi.billingclient.floatview.FloatViewManager;
import com.xiaomi.billingclient.web.FloatWebView;

import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.AcknowledgePurchaseResponseListener;
import com.xiaomi.billingclient.api.BillingClientStateListener;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.ConsumeResponseListener;
import com.xiaomi.billingclient.api.PurchasesResponseListener;
import com.xiaomi.billingclient.api.PurchasesUpdatedListener;
import com.xiaomi.billingclient.api.SkuDetailsResponseListener;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClientImpl {
    public final String tag = "l";
    public long startTime = 0;
    /**
     * Main-thread handler used by the H5 setup steps, showPaymentDialog and every post* helper, so
     * those listener results arrive on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public BillingManager billingManager;
    public BillingClientStateListener stateListener;
    /**
     * Set to 0 after a disconnect or binder death and to 2 once onServiceConnected runs; volatile
     * because binderDied runs on a binder thread while isConnected may read it elsewhere.
     */
    public volatile int connectionState;
    /**
     * Set true by onH5SetupFinished and back to false in notifyDispatchMode once a real service
     * connects; while true, isConnected ignores billingManager entirely.
     */
    public boolean isH5Mode;
    public Context context;
    public int appVersionCode;
    public String appVersionName;
    /**
     * Filled from getConnectionState(112) on each connection; if that call fails it keeps its
     * previous value (0 before any connection). Compared against 113 for float views and 121 for
     * subscriptions.
     */
    public int pluginVersion;
    public PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Weak so the registered Activity can still be collected; stays null until enableFloatView
     * runs, and isPluginUnavailable treats null as unavailable.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Guards enableFloatView so the lifecycle callbacks are registered only once;
     * setFloatViewEnabled can reset it.
     */
    public boolean floatViewEnabled;
    /**
     * On binder death it detaches itself, clears sdkType, the manager and the state, then rebinds
     * at once, so a dead service leads either to a fresh connection or to the H5 fallback inside
     * bindService.
     */
    public final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.d(tag, "DeathRecipient.binderDied");
            if (billingManager != null) {
                billingManager.asBinder().unlinkToDeath(deathRecipient, 0);
            }
            ClientConfig.ConfigHolder.instance.sdkType = "";
            billingManager = null;
            connectionState = 0;
            bindService();
        }
    };
    /**
     * Lazy holder: the singleton is created the first time getInstance touches this class.
     */
    public static final class InstanceHolder {
        public static final BillingClientImpl instance = new BillingClientImpl();
    }

    public static BillingClientImpl getInstance() {
        return InstanceHolder.instance;
    }

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(tag, "onServiceConnected");
            BillingManager manager;
            if (service == null) {
                manager = null;
            } else {
                // queryLocalInterface returns the object itself when the service lives in this
                // process; otherwise calls go through a proxy over the binder.
                IInterface localInterface = service.queryLocalInterface("com.xiaomi.billingclient.IBillingManager");
                manager = localInterface instanceof BillingManager ? (BillingManager) localInterface
                        : new BillingManager.BillingManagerStub.BillingManagerProxy(service);
            }
            billingManager = manager;
            // State becomes 2 before notifyDispatchMode, so isConnected holds even if linking or
            // the version query fails.
            connectionState = 2;
            // Runs before the listener is told, so pluginVersion is already set when the app and
            // isPluginUnavailable below read it. A null binder makes this throw inside its try,
            // leaving pluginVersion unchanged.
            notifyDispatchMode(service);
            if (stateListener != null) {
                stateListener.onBillingSetupFinished(createResult(BillingClient.BillingResponseCode.OK, "service bind success"));
            }
            // The float view config is only requested when the plugin supports it and an activity was registered
            if (!isPluginUnavailable()) {
                FloatViewManager floatViewManager = FloatViewManager.InstanceHolder.instance;
                WeakReference<Activity> ref = activityRef;
                if (ref != null) {
                    floatViewManager.activityRef = ref;
                    Activity activity = ref.get();
                    if (!UiUtils.isActivityUnusable(activity)) {
                        floatViewManager.app = (Application) activity.getApplicationContext();
                        BillingClientImpl client = InstanceHolder.instance;
                        ConfigLoadCallback callback = new ConfigLoadCallback(floatViewManager, activity);
                        try {
                            // The config returns asynchronously through ConfigLoadCallback; a
                            // failed send is only logged, so setup still counts as successful.
                            client.billingManager.sendNetData(null, UrlConfig.FLOAT_CONFIG_URL, callback);
                        } catch (Exception e) {
                            Log.d(client.tag, "sendNetData fail = " + e.getMessage());
                        }
                    }
                }
            }
            // Stage 30 is reported only after setup and the config request, through the manager
            // that was just bound.
            reportProcess(30);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(tag, "onServiceDisconnected");
            // Unlike binder death, this does not rebind; with BIND_AUTO_CREATE the system may
            // reconnect the service and call onServiceConnected again.
            billingManager = null;
            connectionState = 0;
        }
    };

    /**
     * Handed to ProxyBillingActivity: its stage codes go to reportProcess and its payment result to
     * the purchases listener.
     */
    public final ProxyBillingCallback proxyCallback = new ProxyBillingCallback() {
        @Override
        public void onProcess(int process) {
            reportProcess(process);
        }

        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            // The listener is read at call time, so a payment result arriving before
            // setPurchasesUpdatedListener is dropped.
            if (purchasesUpdatedListener != null) {
                purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
            }
        }
    };

    public final AccountService accountService = new AccountService();

    /**
     * One builder shared by createResult and buildResult; each call sets the code and message on
     * it before building.
     */
    public final BillingResult.Builder resultBuilder = BillingResult.newBuilder();

    private void notifyDispatchMode(IBinder service) {
        Log.d(tag, "notifyDispatchMode");
        try {
            // Cleared first so a native connection ends any earlier H5 mode.
            isH5Mode = false;
            // Linking here is what lets deathRecipient rebind if the remote process dies.
            service.linkToDeath(deathRecipient, 0);
            pluginVersion = billingManager.getConnectionState(112);
            Log.d(tag, "pluginVersion = " + pluginVersion);
        } catch (Exception e) {
            Log.d(tag, "notifyDispatchMode fail = " + e.getMessage());
        }
    }

    /**
     * Example: after a failed bind and the 300 ms fallback, isH5Mode is true and this returns true
     * with billingManager null; after binder death, state 0 makes it false.
     */
    public boolean isConnected() {
        return isH5Mode || (!UiUtils.isAnyNull(billingManager, resultBuilder) && connectionState == 2);
    }

    /**
     * Example: pluginVersion 120 with a registered activity gives false (available); pluginVersion
     * 0, or no enableFloatView call, gives true.
     */
    public final boolean isPluginUnavailable() {
        return pluginVersion < 113 || activityRef == null;
    }

    /**
     * Must run before startConnection: bindService and createBindIntent use the application
     * context stored here, and reportProcess reads the package name set here.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        ClientConfig.ConfigHolder.instance.packageName = this.context.getPackageName();
        try {
            PackageInfo info = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            if(info != null) {
                appVersionCode = info.versionCode;
                appVersionName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(tag, "getDeveloperAppVersion exception :" + e.getMessage());
        }
        // Passing an Activity also registers the float view hooks; an application context skips
        // them.
        if (context instanceof Activity) {
            enableFloatView((Activity) context);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        Log.d(tag, "startConnection");
        // Stored before anything else, since onServiceConnected and the H5 fallback both report
        // through this field later.
        stateListener = listener;
        // Already connected, native or H5: the OK result is posted and no new bind is made.
        if (isConnected()) {
            mainHandler.post(() -> listener.onBillingSetupFinished(createResult(BillingClient.BillingResponseCode.OK,
                    "Service connection is valid. No need to reConnect")));
            return;
        }
        ClientConfig.ConfigHolder.instance.sdkType = "";
        bindService();
    }

    /**
     * A false return from bindService or any exception switches to the H5 path; first connections
     * and deathRecipient rebinds both go through here.
     */
    public final void bindService() {
        try {
            Intent intent = createBindIntent();
            boolean bindSuccess = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (bindSuccess) {
                Log.d(tag, "bind service success");
                // sdkType becomes native as soon as the bind request is accepted, before
                // onServiceConnected runs.
                ClientConfig.ConfigHolder.instance.sdkType = "native";
            } else {
                Log.d(tag, "bind service fail");
                fallbackToH5();
            }
        } catch (Exception e) {
            Log.d(tag, "bind service exception = " + e.getMessage());
            fallbackToH5();
        }
    }

    public final void fallbackToH5() {
        ClientConfig.ConfigHolder.instance.sdkType = "h5";
        // loadH5Page is posted first and onH5SetupFinished 300 ms later, so the listener hears of
        // success only after the page load has started.
        mainHandler.post(this::loadH5Page);
        mainHandler.postDelayed(this::onH5SetupFinished, 300);
    }

    /**
     * Picks the target package. Example: a mipicks enabled state of DEFAULT or ENABLED gives
     * mipicks; DISABLED or DISABLED_USER gives discover; a missing package makes
     * getApplicationEnabledSetting throw IllegalArgumentException, which also gives discover. The
     * choice is saved in ClientConfig.targetPackage.
     */
    public final Intent createBindIntent() {
        Intent intent = new Intent();
        intent.setAction("com.xiaomi.global.payment.BIND_SERVICE");
        boolean mipicksEnabled = false;
        if (context != null && !UiUtils.isAnyEmpty("com.xiaomi.mipicks")) {
            try {
                int enabledState = context.getPackageManager().getApplicationEnabledSetting("com.xiaomi.mipicks");
                Log.d(UiUtils.TAG, "enableState = " + enabledState);
                if (enabledState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        || enabledState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    mipicksEnabled = true;
                }
            } catch (IllegalArgumentException e) {
                Log.d(UiUtils.TAG, "enableState.exception = " + e.getMessage());
            }
        } else {
            Log.d(UiUtils.TAG, "checkApplicationEnabled params is empty");
        }
        if (mipicksEnabled) {
            Log.d(tag, "bind get apps");
            intent.setPackage("com.xiaomi.mipicks");
            ClientConfig.ConfigHolder.instance.targetPackage = "com.xiaomi.mipicks";
        } else {
            Log.d(tag, "bind discover");
            intent.setPackage("com.xiaomi.discover");
            ClientConfig.ConfigHolder.instance.targetPackage = "com.xiaomi.discover";
        }
        return intent;
    }

    private void loadH5Page() {
        new FloatWebView(context).loadUrl(UrlConfig.MESSAGE_URL);
    }

    /**
     * Reports the same OK result as a native bind, so the setup result alone does not tell the two
     * modes apart.
     */
    private void onH5SetupFinished() {
        isH5Mode = true;
        if (stateListener != null) {
            stateListener.onBillingSetupFinished(createResult(BillingClient.BillingResponseCode.OK, "service bind success"));
        }
    }

    public final BillingResult serviceUnavailableResult() {
        return createResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "Service is unavailable, connect to service first");
    }

    public final BillingResult createResult(int responseCode, String debugMessage) {
        return resultBuilder.setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    /**
     * Static form of createResult for callers outside this class, using the same shared builder.
     */
    public static BillingResult buildResult(BillingClientImpl client, int responseCode, String debugMessage) {
        return client.resultBuilder.setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    /**
     * Posts a PAYMENT_SHOW_DIALOG result with an empty purchase list; nothing is posted if no
     * purchases listener is set at call time.
     */
    public final void showPaymentDialog() {
        Log.d(tag, "showPaymentDialog = ");
        if(purchasesUpdatedListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    purchasesUpdatedListener.onPurchasesUpdated(buildResult(BillingClientImpl.this, BillingClient.BillingResponseCode.PAYMENT_SHOW_DIALOG, "show payment dialog"), Collections.emptyList());
                }
            });
        }
    }

    public void enableFloatView(Activity activity) {
        Log.d(tag, "enableFloatView");
        if (this.floatViewEnabled) {
            return;
        }
        // The flag is set before the null check, so it stays set even when the weak reference
        // turns out empty.
        this.floatViewEnabled = true;
        this.activityRef = new WeakReference<>(activity);
        Activity currentActivity = this.activityRef.get();
        if (currentActivity == null) {
            return;
        }
        final FloatViewActivityCallback lifecycleCallbacks = new FloatViewActivityCallback(this, currentActivity);
        // Registered on the Application, so the hooks see every activity of the app, not only this
        // one.
        currentActivity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public static boolean setFloatViewEnabled(BillingClientImpl client, boolean enabled) {
        client.floatViewEnabled = enabled;
        return enabled;
    }

    // True when subscriptions are asked for but the plugin is older than version 121
    public final boolean isFeatureNotSupported(String feature) {
        // Example: pluginVersion 115 gives true for "subs" and "all"; any other feature string,
        // including null, gives false.
        if (TextUtils.equals("subs", feature) || TextUtils.equals("all", feature)) {
            return pluginVersion < 121;
        }
        return false;
    }

    public void setPurchasesUpdatedListener(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * Each post* helper wraps the result in a Runnable and queues it on the main handler, so the
     * listener runs after the current work returns.
     */
    public static void postSkuDetailsResult(BillingClientImpl client, SkuDetailsResponseListener listener, BillingResult result, List list) {
        client.mainHandler.post(new SkuDetailsDispatcher(client, listener, result, list));
    }

    public static void postPurchasesResult(BillingClientImpl client, PurchasesResponseListener listener, BillingResult result, List list) {
        client.mainHandler.post(new PurchasesResponseNotifier(client, listener, result, list));
    }

    public static void postAcknowledgeResult(BillingClientImpl client, AcknowledgePurchaseResponseListener listener, BillingResult result) {
        client.mainHandler.post(new AcknowledgeNotifier(client, listener, result));
    }

    public static void postConsumeResult(BillingClientImpl client, ConsumeResponseListener listener, BillingResult result, String purchaseToken) {
        client.mainHandler.post(new ConsumeNotifier(client, listener, result, purchaseToken));
    }

    /**
     * Builds the stage payload under the ReportLock class lock, then sends it outside that lock
     * via the synchronized reportEvent. A JSONException leaves a partly filled object, which is
     * still sent.
     */
    public final void reportProcess(int process) {
        JSONObject postData;
        synchronized (ReportLock.class) {
            postData = new JSONObject();
            try {
                postData.put("process", process);
                ClientConfig config = ClientConfig.ConfigHolder.instance;
                postData.put("packageName", config.packageName);
                postData.put("sdk_type", config.sdkType);
                // The SDK version is a fixed 112, the same number passed to getConnectionState.
                postData.put("iap_sdk_v", 112);
                postData.put("iap_sdk_system_time", System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        reportEvent("cashier_process", postData);
    }

    /**
     * Adds the device uuid and forwards the JSON string to the bound manager; with no manager,
     * before a bind or in H5 mode, the call throws and the event is dropped.
     */
    public synchronized void reportEvent(String eventName, JSONObject data) {
        try {
            data.put("uuid", DeviceUtils.getOrCreateUuid(context));
            billingManager.trackEvent(eventName, data.toString());
        } catch (Exception e) {
            // Reporting failures are ignored
        }
    }

    /**
     * Reports stage 8, then 18 if the app's process is in the foreground and 19 otherwise. A
     * locked keyguard, a null process list or no process named after the package all count as
     * background, and only the first process with that name is checked.
     */
    public final void checkForeground(Activity activity) {
        reportProcess(8);
        Context application = activity.getApplicationContext();
        boolean isForeground = false;
        if(application != null) {
            boolean isLocked = ((KeyguardManager) application.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
            if (!isLocked) {
                List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                if (processes != null) {
                    Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
                    while (iterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo processInfo = iterator.next();
                        if (processInfo.processName.equals(application.getPackageName())) {
                            isForeground = processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                            break;
                        }
                    }
                }
            }
        }
        if (isForeground) {
            Log.d(tag, "start payment is foreground");
            reportProcess(18);
        } else {
            Log.d(tag, "start payment is background");
            reportProcess(19);
        }
    }
}
