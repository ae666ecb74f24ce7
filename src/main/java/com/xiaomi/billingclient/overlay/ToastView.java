/*
 * Inflates the toast layout with an image and a close button, loads the image with Glide, and
 * turns back-key presses into a dismiss of the shared ToastPopup.
 */
package com.xiaomi.billingclient.overlay;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.xiaomi.billingclient.R;

public class ToastView extends FrameLayout {
    public final ImageView imageView;
    public final ImageView closeButton;

    public ToastView(Context context) {
        super(context);
        inflate(context, R.layout.iap_float_toast_view, this);
        imageView = findViewById(R.id.image);
        closeButton = findViewById(R.id.close);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's down action is consumed and dismisses the shared toast; the up
        // action and all other keys go through the normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                ToastPopup.InstanceHolder.instance.dismiss();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setImageUrl(final String url) {
        Glide.with(this).load(url).into(imageView);
    }

    public void setOnCloseClickListener(final OnClickListener onclick) {
        closeButton.setOnClickListener(onclick);
    }

    public void setOnImageClickListener(final OnClickListener onclick) {
        imageView.setOnClickListener(onclick);
    }
}
