/*
 * Inflates the landscape or portrait panel layout by current rotation and exposes its web view and
 * close button. A back press hides the shared web popup and docks the float ball.
 */
package com.xiaomi.billingclient.overlay;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.billingclient.R;
import com.xiaomi.billingclient.util.DeviceUtils;
import com.xiaomi.billingclient.web.SdkWebView;

public class WebPanelView extends FrameLayout {
    public final SdkWebView webView;
    public final ViewGroup closeButton;

    public WebPanelView(Context context) {
        super(context);
        // The layout is fixed at construction, so showing the other orientation's layout takes a
        // new panel.
        if (DeviceUtils.isLandscapeByRotation(context)) {
            inflate(context, R.layout.iap_float_panel_view_land, this);
        } else {
            inflate(context, R.layout.iap_float_panel_view_port, this);
        }
        webView = findViewById(R.id.panel_web_view);
        closeButton = findViewById(R.id.close);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The back key's down action hides the popup without destroying it, keeping the page
            // for the next show, then docks the float ball, as the close button does.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                FloatWebPopup.InstanceHolder.instance.hide(false);
                FloatBallController.InstanceHolder.instance.dockToEdge();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnCloseClickListener(final View.OnClickListener onclick) {
        closeButton.setOnClickListener(onclick);
    }
}
