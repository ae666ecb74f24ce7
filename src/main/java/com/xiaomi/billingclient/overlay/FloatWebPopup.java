/*
 * Hosts a web panel in a dimmed full-screen window over the host activity and reports how long it
 * stayed open. show reuses the existing panel unless none exists or dark mode has changed since it
 * was built. It then pauses the float view manager, loads a new URL or calls the page's onAppear
 * hook, and adds the window. hide removes the window, optionally destroys the web view, sets the
 * manager back to unpaused and sends the end event once. A single instance in InstanceHolder holds
 * this state.
 */
package com.xiaomi.billingclient.overlay;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.billingclient.floatview.FloatViewManager;
import com.xiaomi.billingclient.impl.BillingClientImpl;
import com.xiaomi.billingclient.util.DeviceUtils;
import com.xiaomi.billingclient.util.UiUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatWebPopup {
    public Activity activity;
    public Application application;
    public WeakReference<Activity> activityRef;
    public WebPanelView panelView;
    public WindowManager windowManager;
    public long showTime;
    /**
     * Last URL loaded through show. It is the fallback when a rebuild gets an empty URL, and it
     * lets a repeat of the same URL skip reloading.
     */
    public String url;
    /**
     * Dark-mode state when the panel was built; a mismatch on the next show forces a rebuild so
     * the panel matches the current theme.
     */
    public boolean lastDarkMode;

    public final void createPanel(final String url) {
        panelView = new WebPanelView(application);
        panelView.webView.loadUrl(url);
        panelView.setOnCloseClickListener(this::onCloseClick);
        lastDarkMode = DeviceUtils.isDarkMode(application);
    }

    public void show(final String url) {
        if (application == null) {
            return;
        }
        // Does nothing while the panel is already attached, so repeated show calls never add the
        // window twice.
        if (panelView == null || !panelView.isAttachedToWindow()) {
            if (panelView == null || lastDarkMode != DeviceUtils.isDarkMode(application)) {
                // On a rebuild with an empty argument, the stored URL is used. The old web view is
                // destroyed before the new panel replaces it.
                String panelUrl = url;
                if (UiUtils.isAnyEmpty(panelUrl)) {
                    panelUrl = this.url;
                }
                if (panelView != null) {
                    panelView.webView.destroy();
                }
                createPanel(panelUrl);
            }
            FloatViewManager floatViewManager = FloatViewManager.InstanceHolder.instance;
            // Pauses the float view manager while the panel is visible; hide sets paused back to
            // false.
            floatViewManager.paused = true;
            floatViewManager.showNextPending();
            floatViewManager.landscape = DeviceUtils.isLandscapeByOrientation(activity);
            // A new non-empty URL is loaded and remembered. The same URL or an empty one calls
            // window.onAppear() in the page instead of reloading.
            if (!TextUtils.isEmpty(url)) {
                if (!TextUtils.equals(this.url, url)) {
                    panelView.webView.loadUrl(url);
                    this.url = url;
                } else {
                    panelView.webView.loadUrl("javascript:window.onAppear()");
                }
            } else {
                panelView.webView.loadUrl("javascript:window.onAppear()");
            }
            try {
                // An addView failure is logged and undone through hide, so showTime is not set.
                windowManager.addView(panelView, createLayoutParams());
            } catch (Exception e) {
                e.printStackTrace();
                hide(false);
                return;
            }
            showTime = System.currentTimeMillis();
        }
    }

    private void onCloseClick(View view) {
        hide(false);
        FloatBallController.InstanceHolder.instance.dockToEdge();
    }

    /**
     * With destroy false, the panel and its web view are kept for the next show. With true, the
     * web view is destroyed and the panel dropped, so the next show builds a new one.
     */
    public void hide(final boolean destroy) {
        if (panelView != null) {
            if (panelView.isAttachedToWindow()) {
                windowManager.removeViewImmediate(panelView);
            }
            if (destroy) {
                panelView.webView.destroy();
                panelView = null;
            }
        }
        FloatViewManager floatViewManager = FloatViewManager.InstanceHolder.instance;
        floatViewManager.paused = false;
        floatViewManager.showNextPending();
        // Only a show whose addView succeeded sets showTime, so the end event fires once per
        // successful show.
        if (showTime > 0) {
            JSONObject event = new JSONObject();
            try {
                event.put("event_name", "cashier_page_end");
                event.put("duration", System.currentTimeMillis() - showTime);
                BillingClientImpl.InstanceHolder.instance.reportEvent("cashier_page_end", event);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showTime = 0;
        }
    }

    public final WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        Activity hostActivity = this.activityRef.get();
        if (null != hostActivity && !DeviceUtils.isNotFullScreen(hostActivity)) {
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                params.setFitInsetsTypes(0);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.dimAmount = 0.6f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Anchored to the start edge in landscape and to the bottom otherwise, using the same
        // rotation check that WebPanelView uses to pick its layout.
        if (DeviceUtils.isLandscapeByRotation(application)) {
            params.gravity = Gravity.START;
        } else {
            params.gravity = Gravity.BOTTOM;
        }
        return params;
    }

    public static class InstanceHolder {
        public static final FloatWebPopup instance = new FloatWebPopup();
    }
}
