/*
 * Runs when the slot 3 popup is dismissed: it clears that slot's busy flag, then calls
 * showNextPending to show the next queued popup.
 */
package com.xiaomi.billingclient.floatview;

import com.xiaomi.billingclient.overlay.DismissListener;

public class TypeThreeDoneCallback implements DismissListener {
    public final FloatViewManager manager;

    public TypeThreeDoneCallback(FloatViewManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDismiss() {
        FloatViewManager.setTypeThreeShowing(manager,false);
        manager.showNextPending();
    }

}
