package com.xiaomi.billingclient.web;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The FloatWebView the layouts inflate (web_view, panel_web_view).
 */
public class SdkWebView extends FloatWebView {
    /**
     * Layout inflation calls this two-argument constructor; there is no one-argument one here.
     */
    public SdkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
