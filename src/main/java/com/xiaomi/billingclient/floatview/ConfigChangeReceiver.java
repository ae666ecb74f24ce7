/*
 * Reacts to each configuration-change broadcast while registered. With no live activity it tears
 * everything down through dismissAllFloatView, which also unregisters this receiver; otherwise it
 * passes the activity to onOrientationChanged, which dismisses popups only when the orientation
 * really flipped.
 */
package com.xiaomi.billingclient.floatview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ConfigChangeReceiver extends BroadcastReceiver {

    public final FloatViewManager manager;

    public ConfigChangeReceiver(FloatViewManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(manager.TAG, "ChangeReceiver = ");
        Activity activity = manager.getCurrentActivity();
        if (activity == null) {
            manager.dismissAllFloatView();
        } else {
            manager.onOrientationChanged(activity);
        }

    }
}
