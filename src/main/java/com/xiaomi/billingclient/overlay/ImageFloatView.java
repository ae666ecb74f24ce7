package com.xiaomi.billingclient.overlay;

import android.content.Context;
import android.view.KeyEvent;

/**
 * Content of FloatImagePopup: the same image and close button as ToastView, but back closes the
 * image popup.
 */
public class ImageFloatView extends ToastView {

    public ImageFloatView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both down and up so it never reaches the window below; only the down
        // press dismisses, so one press closes once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                FloatImagePopup.InstanceHolder.instance.dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
