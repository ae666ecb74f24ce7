/*
 * Shows one coupon at a time as a full-screen, dimmed, translucent WebView window over the host
 * activity, after the card's delay. The singleton keeps the current view, its WindowManager and
 * the listener to notify on close. show replaces any coupon still on screen. dismiss runs on a
 * timer, from show or from outside; it removes and destroys the view and then notifies the
 * listener. The delayed show and the timed close both run on a main-looper handler.
 */
package com.xiaomi.billingclient.overlay;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.xiaomi.billingclient.R;
import com.xiaomi.billingclient.floatview.CashierCards;
import com.xiaomi.billingclient.util.UiUtils;
import com.xiaomi.billingclient.web.FloatWebView;

import java.lang.ref.WeakReference;

/**
 * Popup slot 1: the coupon card, a web page (popupUrl) in a dimmed window over the host activity.
 * The page closes it through JsBridge.closeFloatCoupon.
 */
public class CouponFloatManager {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public FloatWebView couponView;
    public WindowManager windowManager;
    public DismissListener dismissListener;
    /**
     * A single shared Runnable, so removeCallbacks in dismiss can find and cancel a pending timed
     * close.
     */
    public final Runnable dismissRunnable = this::dismiss;

    public void showCouponDelayed(final WeakReference<Activity> activityRef, final CashierCards.CashierCardInfo cardInfo, final DismissListener dismissListener) {
        // delay is in milliseconds. With 0 the show runs on the next pass of the main loop.
        handler.postDelayed(() -> show(activityRef, cardInfo, dismissListener), cardInfo.delay);
    }

    public final void show(WeakReference<Activity> activityRef, CashierCards.CashierCardInfo cardInfo, DismissListener dismissListener) {
        // dismiss runs before the new listener is stored, so the previous coupon's listener is the
        // one told about the replacement.
        if (couponView != null) {
            dismiss();
        }
        this.dismissListener = dismissListener;
        Activity activity = activityRef.get();
        // Without an activity or a page the slot is freed at once, so the next popup can show.
        if (UiUtils.isActivityUnusable(activity) || TextUtils.isEmpty(cardInfo.popupUrl)) {
            dismiss();
            return;
        }
        windowManager = activity.getWindowManager();
        couponView = new FloatWebView(activity.getApplicationContext());
        couponView.setBackgroundColor(Color.TRANSPARENT);
        couponView.loadUrl(cardInfo.popupUrl);
        // A showDuration of 0 or less leaves the coupon up until the page or a caller closes it.
        // For example, 5000 closes it after five seconds.
        if (cardInfo.showDuration > 0) {
            handler.postDelayed(dismissRunnable, cardInfo.showDuration);
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = R.style.Iap_Float_Center;
        // FLAG_DIM_BEHIND with a dimAmount of 0.6 darkens the activity behind the full-screen
        // window.
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.6f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        windowManager.addView(couponView, params);
    }

    /**
     * Safe to call more than once; the listener is told once per shown coupon.
     */
    public void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        if (couponView != null) {
            // The view may never have been attached, or may already have been removed, and
            // removing an unattached view throws.
            if (couponView.isAttachedToWindow()) {
                windowManager.removeViewImmediate(couponView);
            }
            couponView.destroy();
            couponView = null;
        }
        windowManager = null;
        // The field is cleared before the call, so a listener that calls dismiss or show again is
        // not told twice.
        DismissListener listener = dismissListener;
        dismissListener = null;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public static class InstanceHolder {
        public static final CouponFloatManager instance = new CouponFloatManager();
    }
}
