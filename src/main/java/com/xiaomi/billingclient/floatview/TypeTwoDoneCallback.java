/*
 * Runs when the slot 2 popup is dismissed: it frees that slot and then lets the next queued popup
 * show.
 */
package com.xiaomi.billingclient.floatview;

import com.xiaomi.billingclient.overlay.DismissListener;

public class TypeTwoDoneCallback implements DismissListener {
    public final FloatViewManager manager;

    public TypeTwoDoneCallback(FloatViewManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDismiss() {
        FloatViewManager.setTypeTwoShowing(manager,false);
        manager.showNextPending();
    }

}
