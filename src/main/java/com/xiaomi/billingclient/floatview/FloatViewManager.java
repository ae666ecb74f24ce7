/*
 * Coordinates the overlay UI: a floating ball, three kinds of popup slots, and a web page
 * launcher, all tied to one weakly held activity. Popups pass canShow, which checks and records
 * the persisted show rule, then showPopup either displays them in their slot or defers them while
 * any slot is busy. Slot dismissal callbacks clear their flag and call showNextPending, which
 * drains pendingPopups one card at a time unless paused, webOpen or suppressNextShow holds it
 * back. dismissFloatView clears all pending work and hides every overlay, and dismissAllFloatView
 * also removes the ball and the configuration receiver. Shared state is plain fields on a
 * singleton, read and written from the main-thread handler.
 */
package com.xiaomi.billingclient.floatview;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.billingclient.floating.WebActivity;
import com.xiaomi.billingclient.overlay.CouponFloatManager;
import com.xiaomi.billingclient.overlay.FloatBallController;
import com.xiaomi.billingclient.overlay.FloatImagePopup;
import com.xiaomi.billingclient.overlay.FloatWebPopup;
import com.xiaomi.billingclient.overlay.ToastPopup;
import com.xiaomi.billingclient.util.DeviceUtils;
import com.xiaomi.billingclient.util.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatViewManager {
    public final String TAG = "b";
    /**
     * Bound to the main looper so delayed popups run on the UI thread; dismissFloatView clears
     * every callback posted here.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * FIFO of cards waiting for all three slots to be free; cards re-offered by showPopup go to
     * the tail.
     */
    public final Queue<CashierCards.CashierCardInfo> pendingPopups = new LinkedList<>();

    public boolean webOpen = false;
    public boolean paused = false;
    public boolean typeOneShowing = false;
    public boolean typeTwoShowing = false;
    public boolean typeThreeShowing = false;

    public Boolean landscape; // 由当前手机屏幕方向决定
    public BroadcastReceiver configReceiver; // 注册横竖屏切换的广播
    public WeakReference<Activity> activityRef; // activity的弱引用
    public CashierCards config;
    // 为 true 时跳过下一次配置加载后的展示
    public boolean suppressNextShow;
    // 当前活动的 Application 实例
    public Application app;
    /**
     * Holder class gives one lazily created shared manager; other classes reach state through
     * InstanceHolder.instance.
     */
    public static final class InstanceHolder {
        public static final FloatViewManager instance = new FloatViewManager();
    }

    /**
     * Returns the value passed in so it can be used inline.
     */
    public static boolean setTypeOneShowing(FloatViewManager manager, boolean showing) {
        manager.typeOneShowing = showing;
        return showing;
    }

    public static boolean setTypeTwoShowing(FloatViewManager manager, boolean showing) {
        manager.typeTwoShowing = showing;
        return showing;
    }

    public static boolean setTypeThreeShowing(FloatViewManager manager, boolean showing) {
        manager.typeThreeShowing = showing;
        return showing;
    }

    /**
     * 显示浮动球
     *
     * @param activity 浮动球所在的 Activity
     */
    public final void showFloatBall(WeakReference<Activity> activity, CashierCards.BallConfig config) {
        // Tapping the ball, through the callback passed here, opens the shared web panel.
        FloatBallController.InstanceHolder.instance
                .show(activity, config, () -> FloatWebPopup.InstanceHolder.instance.show(null));
    }

    /**
     * 按显示规则展示列表中第一个可显示的弹窗
     *
     * @param popups 数据
     */
    public void showPopups(List<CashierCards.CashierCardInfo> popups) {
        // The loop stops at the first card that canShow accepts, because canShow records that card
        // as shown; checking later cards would mark them seen without showing them.
        if (popups == null || popups.size() <= 0) return;
        for (int i = 0; i < popups.size(); i++) {
            CashierCards.CashierCardInfo info = popups.get(i);
            if (canShow(info)) {
                showPopup(info);
                break;
            }
        }
    }

    /**
     * dismiss the float ball 悬浮球，cancel动画
     */
    public void dismissAllFloatView() {
        Log.d(TAG, "dismissAllFloatView()");
        dismissFloatView();
        FloatBallController instance = FloatBallController.InstanceHolder.instance;
        instance.cancelAnimation();
        // Detaches the ball view only if it is still attached, then drops the reference so a later
        // show builds a new one.
        if (instance.floatBallContainer != null) {
            if (instance.floatBallContainer.isAttachedToWindow() && instance.windowManager != null) {
                instance.windowManager.removeViewImmediate(instance.floatBallContainer);
            }
            instance.floatBallContainer = null;
        }
        if (configReceiver != null) {
            // Setting configReceiver to null keeps ConfigLoadCallback from unregistering it twice.
            app.unregisterReceiver(configReceiver);
            configReceiver = null;
        }
    }

    public final void dismissFloatView() {
        Log.d(TAG, "dismissFloatView()");
        // Setting suppressNextShow blocks showNextPending and skips the next config result. Until
        // ConfigLoadCallback resets it, queued popups stay idle.
        suppressNextShow = true;
        // A null token removes every callback and message on the handler, including delayed popup
        // runnables and any config result posted but not yet run.
        handler.removeCallbacksAndMessages(null);
        pendingPopups.clear();
        FloatWebPopup.InstanceHolder.instance.hide(true);
        CouponFloatManager.InstanceHolder.instance.dismiss();
        FloatImagePopup.InstanceHolder.instance.dismiss();
        ToastPopup.InstanceHolder.instance.dismiss();
    }

    /**
     * 根据显示规则显示弹窗
     *
     * @param info 需要展示的数据
     */
    public final void showPopup(final CashierCards.CashierCardInfo info) {
        // A card already accepted by canShow is dropped here when no activity remains.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        boolean isBusy = typeOneShowing || typeTwoShowing || typeThreeShowing;
        // While any slot is busy, a card with a positive delay waits that many ms, then has its
        // delay reset to 0 so it is not delayed again, and is queued. It is shown at once only if
        // every slot is idle and nothing is paused or open. Example: slot 2, delay 3000, slot 1
        // busy gives a queue entry after 3 s. Cards with no delay are queued at once.
        if (isBusy) {
            if (info.delay > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        info.delay = 0;
                        pendingPopups.offer(info);
                        if (!typeOneShowing && !typeTwoShowing && !typeThreeShowing && !paused && !webOpen) {
                            showNextPending();
                        }
                    }
                }, info.delay);
            } else {
                pendingPopups.offer(info);
            }
        } else {
            // Each slot raises its own busy flag before showing; its done callback clears it.
            // Slots other than 1 to 3 show nothing.
            int slot = info.slot;
            if (slot == 1) {
                typeOneShowing = true;
                TypeOneDoneCallback callback = new TypeOneDoneCallback(this);
                CouponFloatManager.InstanceHolder.instance.showCouponDelayed(activityRef, info, callback);
            } else if (slot == 2) {
                typeTwoShowing = true;
                TypeTwoDoneCallback callback = new TypeTwoDoneCallback(this);
                FloatImagePopup.InstanceHolder.instance.showDelayed(activityRef, info, callback);
            } else if (slot == 3) {
                typeThreeShowing = true;
                TypeThreeDoneCallback callback = new TypeThreeDoneCallback(this);
                ToastPopup.InstanceHolder.instance.showDelayed(activityRef, info, callback);
            }
        }
    }

    /**
     * 显示待展示队列中的下一个弹窗
     */
    public final void showNextPending() {
        // Does not check the slot flags: a polled card that finds a slot busy is re-offered at the
        // tail by showPopup.
        if (!paused && !webOpen && !suppressNextShow) {
            CashierCards.CashierCardInfo next = pendingPopups.poll();
            if (next != null) {
                showPopup(next);
            }
        }
    }

    public void onOrientationChanged(Activity activity) {
        // Re-docks the ball on every change but dismisses popups only when the stored orientation
        // is known and differs, so the first change before any config load dismisses nothing.
        boolean landscape = DeviceUtils.isLandscapeByOrientation(activity);
        FloatBallController.InstanceHolder.instance.dockToEdge();
        Log.d(TAG, "mIsScreenHorizontal = " + this.landscape);
        if (this.landscape != null && landscape != this.landscape) {
            // 横竖屏切换
            Log.d(TAG, "change different and update");
            dismissFloatView();
        }
    }


    //webview
    public void openWebPage(String url) {
        Activity activity = getCurrentActivity();
        if (UiUtils.isActivityUnusable(activity)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("extra_url", url);
        activity.startActivity(intent);
        // The flag is set on the shared instance; while webOpen is true, showNextPending and the
        // delayed runnables show no further popups.
        FloatViewManager manager = InstanceHolder.instance;
        manager.webOpen = true;
        manager.showNextPending();
    }

    public final void launchAction(String userId, String action, String discoverAction) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        Intent intent = UiUtils.buildLaunchIntent(action, discoverAction);
        // Returns silently if no installed component can handle the built intent.
        if (!UiUtils.canResolveIntent(activity, intent)) {
            Log.d(TAG, "Current client doesn't support. action = " + action);
            return;
        }
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    /**
     * Show rules: 1 is once ever (once_only), 2 is once per day, and 3 is once per config load
     * (once_per_game, cleared on each load); any other rule returns false. Accepting a card
     * records its id right away. Example: once_only ["a"] with id "b" saves ["a","b"] and returns
     * true, while id "a" returns false.
     */
    public final boolean canShow(CashierCards.CashierCardInfo info) {
        if (info.showRule == 1) {
//            检查一次，并缓存一次
            String jsonArrayString = DeviceUtils.getSharedPref(getCurrentActivity(), "once_only");
            if (TextUtils.isEmpty(jsonArrayString)) {
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(info.id);
                String needSaveStr = DeviceUtils.toJsonArray(arrayList);
                DeviceUtils.putSharedPref(getCurrentActivity(), "once_only", needSaveStr);
                return true;
            } else {
                ArrayList<String> arrayList = DeviceUtils.parseJsonArray(jsonArrayString);
                if (!arrayList.contains(info.id)) {
                    arrayList.add(info.id);
                    String needSaveStr = DeviceUtils.toJsonArray(arrayList);
                    DeviceUtils.putSharedPref(getCurrentActivity(), "once_only", needSaveStr);
                    return true;
                }
            }
        } else if (info.showRule == 2) {
//            检查一次，并缓存一次
            return canShowOncePerDay(info);
        } else if (info.showRule == 3) {
//            检查一次，并缓存一次
            String jsonArrayString = DeviceUtils.getSharedPref(getCurrentActivity(), "once_per_game");
            if (TextUtils.isEmpty(jsonArrayString)) {
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(info.id);
                String needSaveStr = DeviceUtils.toJsonArray(arrayList);
                DeviceUtils.putSharedPref(getCurrentActivity(), "once_per_game", needSaveStr);
                return true;
            } else {
                ArrayList<String> arrayList = DeviceUtils.parseJsonArray(jsonArrayString);
                if (!arrayList.contains(info.id)) {
                    arrayList.add(info.id);
                    String needSaveStr = DeviceUtils.toJsonArray(arrayList);
                    DeviceUtils.putSharedPref(getCurrentActivity(), "once_per_game", needSaveStr);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Entries are {popUpId, popUpTime} objects. A matching id shows again only once at least a day
     * has passed, and its time is refreshed. Example: saved 23 h ago gives 82,800,000 < 86,400,000
     * and returns false. An unknown id is appended and returns true, and a JSONException returns
     * false.
     */
    public final boolean canShowOncePerDay(CashierCards.CashierCardInfo info) {
        String onceDayStr = DeviceUtils.getSharedPref(getCurrentActivity(), "once_per_day");
        if (TextUtils.isEmpty(onceDayStr)) {
//            第一次 不包含
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("popUpId", info.id);
                jsonObject.put("popUpTime", System.currentTimeMillis());
                jsonArray.put(jsonObject);
                DeviceUtils.putSharedPref(getCurrentActivity(), "once_per_day", jsonArray.toString());
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONArray jsonArray = new JSONArray(onceDayStr);
                // isFind is true while the id has NOT been found; it turns false on a match.
                boolean isFind = true;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String popUpId = jsonObject.optString("popUpId");
                    if (TextUtils.equals(info.id, popUpId)) {
//                        包含
                        isFind = false;
                        long saveTime = jsonObject.optLong("popUpTime");
                        long currentTime = System.currentTimeMillis();
                        long toMillis = TimeUnit.DAYS.toMillis(1);
                        if (currentTime - saveTime >= toMillis) {
                            jsonObject.put("popUpTime", System.currentTimeMillis());
                            DeviceUtils.putSharedPref(getCurrentActivity(), "once_per_day", jsonArray.toString());
                            return true;
                        }
                        break;
                    }
                }
                if (isFind) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("popUpId", info.id);
                    jsonObject.put("popUpTime", System.currentTimeMillis());
                    jsonArray.put(jsonObject);
                    DeviceUtils.putSharedPref(getCurrentActivity(), "once_per_day", jsonArray.toString());
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public final Activity getCurrentActivity() {
        // Null both before activityRef is set and after the activity has been collected.
        return (activityRef == null) ? null : activityRef.get();
    }

}
