/*
 * Shows a full-screen, dimmed image card over the host activity's window and reports its exposure,
 * clicks and end time as events. showDelayed posts show on a main-looper handler. show tears down
 * any earlier view, picks the landscape or portrait image, wires the click handlers and an
 * optional auto-dismiss timer, then adds the view to the activity's WindowManager. The clicks and
 * the timer all end in dismiss, which removes the view, clears the window manager, notifies the
 * listener and sends the end event once, guarded by showTime. A single instance in InstanceHolder
 * holds this state for every caller.
 */
package com.xiaomi.billingclient.overlay;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.billingclient.R;
import com.xiaomi.billingclient.floatview.CashierCards;
import com.xiaomi.billingclient.floatview.FloatViewManager;
import com.xiaomi.billingclient.impl.BillingClientImpl;
import com.xiaomi.billingclient.util.DeviceUtils;
import com.xiaomi.billingclient.util.UiUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatImagePopup {
    public Application application;
    public WeakReference<Activity> activityRef;
    public ImageFloatView popupView;
    public WindowManager windowManager;
    public DismissListener dismissListener;
    /**
     * Bound to the main looper, so the delayed show and the auto-dismiss both run on the UI thread
     * that owns the window.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public CashierCards.CashierCardInfo cardInfo;
    /**
     * Wall-clock millis of the last show that reached addView. Zero means no end event is owed,
     * and dismiss resets it to zero after reporting.
     */
    public long showTime;
    /**
     * Kept as one instance so that dismiss can cancel exactly the timer that show posted.
     */
    public final Runnable dismissRunnable = () -> dismiss();

    /**
     * The delay comes from the card's delay in milliseconds. The activity is held weakly, so
     * if it is gone when the post runs, show returns early.
     */
    public void showDelayed(final WeakReference<Activity> activityRef, final CashierCards.CashierCardInfo cardInfo, final DismissListener dismissListener) {
        handler.postDelayed(() -> show(dismissListener, activityRef, cardInfo), cardInfo.delay);
    }

    public final void show(final DismissListener dismissListener, final WeakReference<Activity> activityRef, final CashierCards.CashierCardInfo cardInfo) {
        // A popup still up from an earlier show is dismissed first. That fires the old listener
        // and its end event before the new listener is stored.
        if (null != popupView) {
            dismiss();
        }
        this.activityRef = activityRef;
        this.dismissListener = dismissListener;
        Activity activity = activityRef.get();
        // Returns early if the referenced activity is gone or unusable; the fields assigned above
        // stay set.
        if (UiUtils.isActivityUnusable(activity)) return;
        application = (Application) activity.getApplicationContext();
        if (application == null) return;
        windowManager = activity.getWindowManager();
        this.cardInfo = cardInfo;
        // 创建视图
        popupView = new ImageFloatView(application);
        // The image is chosen by current rotation. If the matching URL is empty, show returns here
        // with popupView built but not added, with no timer and no exposure event.
        if (DeviceUtils.isLandscapeByRotation(application)) {
            if (TextUtils.isEmpty(cardInfo.landImageUrl)) return;
            popupView.setImageUrl(cardInfo.landImageUrl);
        } else {
            if (TextUtils.isEmpty(cardInfo.portImageUrl)) return;
            popupView.setImageUrl(cardInfo.portImageUrl);
        }
        popupView.setOnImageClickListener(this::onImageClick);
        popupView.setOnCloseClickListener(this::onCloseClick);
        // 延迟事件
        if (cardInfo.showDuration > 0) {
            handler.postDelayed(dismissRunnable, cardInfo.showDuration);
        }
        // 显示到窗口
        windowManager.addView(popupView, createLayoutParams());
        JSONObject event = new JSONObject();
        try {
            event.put("event_name", "cashier_page_exposure");
            event.put("cashier_page_type", "float_popup");
            event.put("cashier_page_category", "image");
            event.put("cashier_card_id", cardInfo.id);
            BillingClientImpl.InstanceHolder.instance.reportEvent("cashier_page_exposure", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set last, so the end event in dismiss only fires for a popup that got this far.
        showTime = System.currentTimeMillis();
    }

    private void onCloseClick(View view) {
        dismiss();
        {
            JSONObject event = new JSONObject();
            try {
                event.put("event_name", "cashier_item_click");
                event.put("cashier_page_type", "float_popup");
                event.put("cashier_page_category", "image");
                event.put("cashier_card_id", cardInfo.id);
                event.put("item_type", "close_button");
                BillingClientImpl.InstanceHolder.instance.reportEvent("cashier_item_click", event);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void onImageClick(View view) {
        // Dismiss runs before navigation, so the image window is gone before the panel or page
        // opens. dismiss does not clear cardInfo, so the jump target is still readable.
        dismiss();
        CashierCards.CashierCardInfo cardInfo = this.cardInfo;
        // jumpType 1 opens the URL in the floating web panel and 2 hands it to the float view
        // manager; any other value only closes the popup and reports the click.
        if (cardInfo.jumpType == 1) {
            FloatWebPopup.InstanceHolder.instance.show(cardInfo.jumpUrl);
        } else if (cardInfo.jumpType == 2) {
            FloatViewManager.InstanceHolder.instance.openWebPage(cardInfo.jumpUrl);
        }
        {
            JSONObject event = new JSONObject();
            try {
                event.put("event_name", "cashier_item_click");
                event.put("cashier_page_type", "float_popup");
                event.put("cashier_page_category", "image");
                event.put("cashier_card_id", this.cardInfo.id);
                event.put("item_type", "image");
                BillingClientImpl.InstanceHolder.instance.reportEvent("cashier_item_click", event);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Can be called more than once, from a click, the timer or show. The listener runs on every
     * call, even when there was no view; the end event once per show.
     */
    public void dismiss() {
        // Cancels a pending auto-dismiss, so an old timer cannot close a popup from a later show.
        handler.removeCallbacks(dismissRunnable);
        if (popupView != null) {
            // The view can exist without being attached (for example after an empty image URL), so
            // removal is guarded.
            if (popupView.isAttachedToWindow()) {
                windowManager.removeViewImmediate(popupView);
            }
            popupView = null;
        }
        windowManager = null;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        // duration is milliseconds on screen: shown at 1000 and dismissed at 4500 reports 3500.
        if (showTime > 0) {
            JSONObject event = new JSONObject();
            try {
                event.put("event_name", "cashier_page_end");
                event.put("cashier_page_type", "float_popup");
                event.put("cashier_page_category", "image");
                event.put("cashier_card_id", cardInfo.id);
                event.put("duration", System.currentTimeMillis() - showTime);
                BillingClientImpl.InstanceHolder.instance.reportEvent("cashier_page_end", event);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showTime = 0;
        }
    }

    private WindowManager.LayoutParams createLayoutParams() {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = R.style.Iap_Float_Center;
        Activity activity = this.activityRef.get();
        // When DeviceUtils.isNotFullScreen is false, the window is laid out over the whole screen,
        // and on Android 11+ it fits no insets, so it also covers the system bar areas.
        if (null != activity && !DeviceUtils.isNotFullScreen(activity)) {
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                params.setFitInsetsTypes(0);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Not focusable, so focus stays with the activity, while the 0.6 dim darkens everything
        // behind this full-screen, centered window.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.dimAmount = 0.6f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        return params;
    }

    public static class InstanceHolder {
        public static final FloatImagePopup instance = new FloatImagePopup();
    }
}
