/*
 * Receives the float-view configuration response and, on the main thread, turns it into a floating
 * ball and popups. The JSON result is parsed into a CashierCards stored on the manager. The stored
 * show-rule records are then pruned: the per-game list is cleared, per-day entries older than a
 * day are dropped, and once-only IDs missing from the new config are forgotten. Next the ball
 * panel is created if needed, the ball is shown, and the first eligible start-game and
 * connect-delay popups go to FloatViewManager. Along the way it re-registers the
 * configuration-change receiver and consumes the manager's one-shot suppressNextShow flag.
 */
package com.xiaomi.billingclient.floatview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.billingclient.BillingResultCallback;
import com.xiaomi.billingclient.config.UrlConfig;
import com.xiaomi.billingclient.impl.ClientConfig;
import com.xiaomi.billingclient.impl.JsonParser;
import com.xiaomi.billingclient.overlay.FloatWebPopup;
import com.xiaomi.billingclient.util.DeviceUtils;
import com.xiaomi.billingclient.util.UiUtils;
import com.xiaomi.billingclient.web.FloatWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoadCallback extends BillingResultCallback.BillingResultCallbackStub {
    public final FloatViewManager manager;
    public final Activity activity;

    public ConfigLoadCallback(FloatViewManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onBillingResult(int resultCode, String debugMessage) {
        // Failures are only logged; manager.config keeps its previous value and nothing is shown.
        Log.d(manager.TAG, debugMessage);
    }

    @Override
    public void onResponse(final String result) {
        Log.d(manager.TAG, "loadFloatViewConfig success");
        // Posted to the main-looper handler because views and window manager calls below must run
        // on the UI thread. dismissFloatView clears this handler, so a dismiss before the post
        // runs drops the whole result.
        manager.handler.post(() -> showFloatViews(activity, result));
    }

    //处理网络数据
    private void showFloatViews(Activity activity, String result) {
        new FloatWebView(activity).loadUrl(UrlConfig.preloadUrl);
        //处理网络返回的数据
        if (manager.suppressNextShow) {
            manager.suppressNextShow = false;
            return;
        }
        Activity currentActivity = manager.getCurrentActivity();
        // landscape is only recorded here; until then it is null and onOrientationChanged never
        // dismisses anything.
        if (UiUtils.isActivityUnusable(currentActivity)) return;
        manager.landscape = DeviceUtils.isLandscapeByOrientation(currentActivity);
        //注册配置更改的广播
        if (manager.configReceiver != null) {
            manager.app.unregisterReceiver(manager.configReceiver);
        }
        manager.configReceiver = new ConfigChangeReceiver(manager);
        manager.app.registerReceiver(manager.configReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));


        CashierCards config = null;
        // Invalid JSON leaves config null, so manager.config is cleared and nothing is pruned or
        // shown. If the JSONObject constructor throws, config stays as an empty CashierCards with
        // null lists, and the steps below still run, pruning every once-only ID.
        if (!JsonParser.isJsonIllegal(result)) {
            config = new CashierCards();
            try {
                JSONObject jsonObject = new JSONObject(result);

                ClientConfig clientConfig = ClientConfig.ConfigHolder.instance;
                clientConfig.testId = jsonObject.optString("testId");
                clientConfig.testGroups = jsonObject.optString("testGroups");

                JSONObject objBall = jsonObject.optJSONObject("floatingBall");
                if (objBall != null) {
                    CashierCards.BallConfig ballConfig = new CashierCards.BallConfig();
                    ballConfig.panelUrl = objBall.optString("panelUrl");
                    // optDouble yields NaN when the key is missing, so x and y become Float.NaN
                    // rather than 0.
                    ballConfig.x = (float) objBall.optDouble("x");
                    ballConfig.y = (float) objBall.optDouble("y");
                    config.ballConfig = ballConfig;
                }

                JSONArray jsonArrayStartGame = jsonObject.optJSONArray("startGamePopup");
                config.startGamePopup = JsonParser.parsePopupList(jsonArrayStartGame);

                JSONArray jsonArrayPullSku = jsonObject.optJSONArray("pullSkuPopup");
                config.pullSkuPopup = JsonParser.parsePopupList(jsonArrayPullSku);

                JSONArray jsonArrayConnectDelay = jsonObject.optJSONArray("connectDelayPopup");
                config.connectDelayPopup = JsonParser.parsePopupList(jsonArrayConnectDelay);

            } catch (JSONException e) {
                Log.d(JsonParser.TAG, "parseFloatViewConfig fail \uff1a " + e.getMessage());
            }
        }
        manager.config = config;
        if (config != null) {
            List<CashierCards.CashierCardInfo> mStartPopups = manager.config.startGamePopup;
            List<CashierCards.CashierCardInfo> mConnectPopups = manager.config.connectDelayPopup;
            List<CashierCards.CashierCardInfo> mPullPopups = manager.config.pullSkuPopup;
            Activity targetActivity = manager.getCurrentActivity();
            if (targetActivity != null) {
                // Clearing this key on every config load lets show rule 3 popups in canShow, which
                // use the once_per_game key, appear again once per load.
                SharedPreferences prefs = targetActivity.getApplicationContext()
                        .getSharedPreferences("sdk_shareP_Name", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.remove("once_per_game");
                edit.apply();
            }

            // All three lists, pull-SKU included, are gathered only to decide which once-only IDs
            // are still in the config; pull-SKU popups are not shown here.
            List<CashierCards.CashierCardInfo> totalPopups = new ArrayList<>();
            if (mStartPopups != null && mStartPopups.size() > 0) {
                totalPopups.addAll(mStartPopups);
            }
            if (mConnectPopups != null && mConnectPopups.size() > 0) {
                totalPopups.addAll(mConnectPopups);
            }
            if (mPullPopups != null && mPullPopups.size() > 0) {
                totalPopups.addAll(mPullPopups);
            }

            String onceDayStr = DeviceUtils.getSharedPref(manager.getCurrentActivity(), "once_per_day");
            if (!TextUtils.isEmpty(onceDayStr)) {
                try {
                    JSONArray jsonArray = new JSONArray(onceDayStr);
                    // Walks backwards so remove(i) never shifts an entry that has not been checked
                    // yet. Example: an entry saved 25 hours ago gives 90,000,000 ms > 86,400,000
                    // ms and is removed; one saved exactly 24 hours ago stays, because the test is
                    // strictly greater.
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject != null) {
                            long saveTime = jsonObject.optLong("popUpTime");
                            long currentTime = System.currentTimeMillis();
                            long toMillis = TimeUnit.DAYS.toMillis(1);
                            if (currentTime - saveTime > toMillis) {
                                jsonArray.remove(i);
                            }
                        }
                    }
                    DeviceUtils.putSharedPref(manager.getCurrentActivity(), "once_per_day", jsonArray.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Drops once-only IDs that no longer appear in any popup list. Example: stored
            // ["a","b"] with only "b" in the new config saves ["b"], so if "a" returns in a later
            // config it can be shown once more.
            String jsonArrayString = DeviceUtils.getSharedPref(manager.getCurrentActivity(), "once_only");
            if (!TextUtils.isEmpty(jsonArrayString)) {
                ArrayList<String> arrayList = DeviceUtils.parseJsonArray(jsonArrayString);
                for (int i = arrayList.size() - 1; i >= 0; i--) {
                    String id = arrayList.get(i);
                    boolean isContain = false;
                    for (int j = 0; j < totalPopups.size(); j++) {
                        CashierCards.CashierCardInfo info = totalPopups.get(j);
                        if (info.id.equals(id)) {
                            isContain = true;
                            break;
                        }
                    }
                    if (!isContain) {
                        arrayList.remove(i);
                    }
                }
                String needSaveStr = new JSONArray(arrayList).toString();
                DeviceUtils.putSharedPref(manager.getCurrentActivity(), "once_only", needSaveStr);
            }

            CashierCards.BallConfig ballConfig = manager.config.ballConfig;
            if (ballConfig != null) {
                FloatWebPopup webPopup = FloatWebPopup.InstanceHolder.instance;
                WeakReference<Activity> activityRef = manager.activityRef;
                // 面板尚未创建时先初始化
                if (webPopup.panelView == null) {
                    webPopup.activityRef = activityRef;
                    Activity refActivity = activityRef.get();
                    if (!UiUtils.isActivityUnusable(refActivity)) {
                        webPopup.application = (Application) refActivity.getApplicationContext();
                        webPopup.activity = refActivity;
                        webPopup.windowManager = refActivity.getWindowManager();
                        webPopup.createPanel(webPopup.url = ballConfig.panelUrl);
                    }
                }
                // The ball is shown even when the panel could not be created.
                manager.showFloatBall(manager.activityRef, ballConfig);
            }
            // showPopups displays at most one card per list, the first that canShow accepts; the
            // connect-delay card then usually goes through the busy path in showPopup and is
            // queued or delayed.
            if (mStartPopups != null && mStartPopups.size() > 0) {
                manager.showPopups(mStartPopups);
            }
            if (mConnectPopups != null && mConnectPopups.size() > 0) {
                manager.showPopups(mConnectPopups);
            }
        }
    }


}
