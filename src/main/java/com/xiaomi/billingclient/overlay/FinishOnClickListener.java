/*
 * Click handler that finishes the given web activity whenever the view it is set on is clicked.
 */
package com.xiaomi.billingclient.overlay;

import android.view.View;

import com.xiaomi.billingclient.floating.WebActivity;

public class FinishOnClickListener implements View.OnClickListener {
    public final WebActivity activity;

    public FinishOnClickListener(final WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
