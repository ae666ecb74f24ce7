/*
 * Click listener that forwards every click to handleBack on the given ClientExtraWebActivity, so a
 * view can reuse that activity's back handling.
 */
package com.xiaomi.billingclient.g;

import android.view.View;

import com.xiaomi.billingclient.ui.ClientExtraWebActivity;

public class CloseClickListener implements View.OnClickListener {

    public final ClientExtraWebActivity activity;

    public CloseClickListener(ClientExtraWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.handleBack();
    }
}
