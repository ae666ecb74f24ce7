/*
 * Runs when the slot 1 popup is dismissed: it frees that slot and then lets the next queued popup
 * show.
 */
package com.xiaomi.billingclient.floatview;

import com.xiaomi.billingclient.overlay.DismissListener;

public class TypeOneDoneCallback implements DismissListener {
    public final FloatViewManager manager;

    public TypeOneDoneCallback(FloatViewManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDismiss() {
        FloatViewManager.setTypeOneShowing(manager,false);
        manager.showNextPending();
    }

}
