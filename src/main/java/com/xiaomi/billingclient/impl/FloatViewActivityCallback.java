/*
 * Ties the float views to the lifetime of one activity. Registered on the Application, it ignores
 * every lifecycle event except the destruction of the activity it was built with. When that
 * activity is destroyed, it dismisses all float views through the FloatViewManager singleton and
 * marks the client's float views as disabled. It then unregisters itself, so it acts only once.
 */
package com.xiaomi.billingclient.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.xiaomi.billingclient.floatview.FloatViewManager;

/**
 * Watches the activity registered through enableFloatView: when it is destroyed its float views
 * go with it and the next activity may register again.
 */
public class FloatViewActivityCallback implements Application.ActivityLifecycleCallbacks {
    public final BillingClientImpl client;
    public final Activity activity;

    public FloatViewActivityCallback(BillingClientImpl client, Activity activity) {
        this.client = client;
        this.activity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        // Application callbacks report every activity in the process, so the destruction of
        // another activity must leave the float views alone.
        if (destroyed != activity) {
            return;
        }
        FloatViewManager.InstanceHolder.instance.dismissAllFloatView();
        BillingClientImpl.setFloatViewEnabled(client, false);
        destroyed.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
