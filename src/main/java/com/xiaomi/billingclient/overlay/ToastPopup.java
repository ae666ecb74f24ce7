/*
 * Shows a small image toast near the top of the host activity's window and reports its exposure,
 * clicks and end time as events. showDelayed posts show on a main-looper handler. show replaces
 * any toast still up, builds a ToastView, wires its clicks, schedules an optional auto-dismiss and
 * adds the view to the activity's WindowManager. Clicks, the timer and the back key in ToastView
 * all end in dismiss, which removes the view, notifies the listener and sends the end event once.
 * A single instance in InstanceHolder holds this state.
 */
package com.xiaomi.billingclient.overlay;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.billingclient.R;
import com.xiaomi.billingclient.floatview.CashierCards;
import com.xiaomi.billingclient.floatview.FloatViewManager;
import com.xiaomi.billingclient.impl.BillingClientImpl;
import com.xiaomi.billingclient.util.UiUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ToastPopup {
    public Application application;
    public ToastView toastView;
    public DismissListener dismissListener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public WindowManager windowManager;
    public CashierCards.CashierCardInfo cardInfo;
    /**
     * Millis of the last show that reached addView; a nonzero value means dismiss still owes an
     * end event.
     */
    public long showTime;
    /**
     * Kept as one instance so that dismiss can remove exactly the timer that show posted.
     */
    public final Runnable dismissRunnable = this::dismiss;

    /**
     * The delay is cardInfo.delay in milliseconds. The activity is looked up when the post
     * runs, not when it is scheduled.
     */
    public void showDelayed(final WeakReference<Activity> activityRef, final CashierCards.CashierCardInfo cardInfo, final DismissListener dismissListener) {
        handler.postDelayed(() -> show(activityRef, cardInfo, dismissListener), cardInfo.delay);
    }

    public final void show(final WeakReference<Activity> activityRef, final CashierCards.CashierCardInfo cardInfo, final DismissListener dismissListener) {
        // A toast still up is dismissed first, firing the previous listener, before the new
        // listener is stored.
        if (null != toastView) {
            dismiss();
        }
        this.dismissListener = dismissListener;
        Activity activity = activityRef.get();
        // Stops early when the activity reference is cleared or the activity is unusable.
        if (UiUtils.isActivityUnusable(activity)) return;
        application = (Application) activity.getApplicationContext();
        windowManager = activity.getWindowManager();
        this.cardInfo = cardInfo;
        // 创建对象
        toastView = new ToastView(application);
        // The toast image URL goes straight to the view, with no orientation choice and no empty
        // check.
        toastView.setImageUrl(this.cardInfo.toastImageUrl);
        toastView.setOnImageClickListener(this::onImageClick);
        toastView.setOnCloseClickListener(this::onCloseClick);
        // 延迟事件
        if (cardInfo.showDuration > 0) {
            handler.postDelayed(dismissRunnable, cardInfo.showDuration);
        }
        // 显示到窗口
        windowManager.addView(toastView, createLayoutParams());
        JSONObject event = new JSONObject();
        try {
            event.put("event_name", "cashier_page_exposure");
            event.put("cashier_page_type", "float_popup");
            event.put("cashier_page_category", "toast");
            event.put("cashier_card_id", this.cardInfo.id);
            BillingClientImpl.InstanceHolder.instance.reportEvent("cashier_page_exposure", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showTime = System.currentTimeMillis();
    }

    private void onImageClick(View view) {
        // dismiss leaves cardInfo in place, so the jump target read next still belongs to the
        // clicked card.
        dismiss();
        CashierCards.CashierCardInfo ci = cardInfo;
        // jumpType 1 opens the floating web panel and 2 passes the URL to the float view manager;
        // other values just close the toast and report the click.
        if (ci.jumpType == 1) {
            FloatWebPopup.InstanceHolder.instance.show(ci.jumpUrl);
        } else if (ci.jumpType == 2) {
            FloatViewManager.InstanceHolder.instance.openWebPage(ci.jumpUrl);
        }
        {
            JSONObject event = new JSONObject();
            try {
                event.put("event_name", "cashier_item_click");
                event.put("cashier_page_type", "float_popup");
                event.put("cashier_page_category", "toast");
                event.put("cashier_card_id", cardInfo.id);
                event.put("item_type", "toast");
                BillingClientImpl.InstanceHolder.instance.reportEvent("cashier_item_click", event);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void onCloseClick(View view) {
        dismiss();
        {
            JSONObject event = new JSONObject();
            try {
                event.put("event_name", "cashier_item_click");
                event.put("cashier_page_type", "float_popup");
                event.put("cashier_page_category", "toast");
                event.put("cashier_card_id", cardInfo.id);
                event.put("item_type", "close_button");
                BillingClientImpl.InstanceHolder.instance.reportEvent("cashier_item_click", event);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener runs on every call, even when no view is shown; the end event once per show.
     */
    public void dismiss() {
        // Cancels the auto-dismiss, so it cannot later close a toast from a newer show.
        handler.removeCallbacks(dismissRunnable);
        if (null != toastView) {
            if (toastView.isAttachedToWindow()) {
                windowManager.removeViewImmediate(toastView);
            }
            toastView = null;
        }
        windowManager = null;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        // duration is the time on screen: shown at 10000 and dismissed at 13000 reports 3000.
        // Resetting showTime stops a second dismiss from reporting again.
        if (showTime > 0) {
            JSONObject event = new JSONObject();
            try {
                event.put("event_name", "cashier_page_end");
                event.put("cashier_page_type", "float_popup");
                event.put("cashier_page_category", "toast");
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
        // With TOP gravity, y pushes the toast down from the top edge by the d30 dimension.
        params.y = application.getResources().getDimensionPixelSize(R.dimen.d30);
        params.format = PixelFormat.TRANSPARENT;
        params.windowAnimations = R.style.Iap_Float_Toast;
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // Being not focusable also lets touches outside the wrap-content toast pass to the windows
        // behind it.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP | Gravity.CENTER;
        return params;
    }
    // region Instance
    public static class InstanceHolder {
        public static final ToastPopup instance = new ToastPopup();
    }
    // endregion
}
