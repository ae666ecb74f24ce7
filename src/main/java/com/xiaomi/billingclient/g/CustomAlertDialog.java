/*
 * Bottom-anchored alert dialog whose message and up to two buttons come from an AlertParams
 * object. The caller must assign params before the dialog is first shown, because onCreate
 * inflates the layout, looks up the views and immediately calls bindParams, which reads params.
 * After binding, the window is stretched to full width, sized to its content height and placed at
 * the bottom centre over a custom background.
 */
package com.xiaomi.billingclient.g;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.billingclient.R;

public class CustomAlertDialog extends Dialog implements DialogInterface {

    public AlertParams params;
    public TextView titleView;
    public TextView messageView;
    public Button positiveButton;
    public Button negativeButton;

    public CustomAlertDialog(Context context) {
        super(context);
    }

    /**
     * Copies params onto the views; a null message or button text leaves that view at whatever
     * visibility the layout gives it. Both buttons run their listener, if any, and then dismiss
     * the dialog, so a listener never has to dismiss it itself.
     */
    public final void bindParams() {
        if (titleView != null) {
            // No title is ever supplied, so the title view always ends up hidden.
            if (!TextUtils.isEmpty(null)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(null);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        if (params.message != null) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(params.message);
        }
        if (params.positiveText != null) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(params.positiveText);
            final OnClickListener positiveListener = params.positiveListener;
            positiveButton.setOnClickListener(v -> {
                if (positiveListener != null) {
                    positiveListener.onClick(CustomAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                dismiss();
            });
        }
        if (params.negativeText != null) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(params.negativeText);
            final OnClickListener negativeListener = params.negativeListener;
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(CustomAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dismiss();
                }
            });
        }
        // One flag governs both cancelling with the back key and cancelling by a touch outside the
        // window.
        setCancelable(params.cancelable);
        setCanceledOnTouchOutside(params.cancelable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why this runs first.
        if (getWindow() != null) {
            // 没有标题栏
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.iap_alert_dialog_view);
        titleView = findViewById(R.id.alertTitle);
        messageView = findViewById(R.id.message);
        positiveButton = findViewById(R.id.button1);
        negativeButton = findViewById(R.id.button2);
        bindParams();

        // Any width a caller put in params is replaced here, so the dialog always spans the full
        // window width.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (getWindow() != null) {
            getWindow().setLayout(params.width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        getWindow().setBackgroundDrawableResource(R.drawable.iap_alert_bottom_dialog_bg);
    }

    /**
     * Holder for what bindParams shows; fields left null keep the matching view untouched, and
     * cancelable is false unless set.
     */
    public static class AlertParams {
        public CharSequence message;
        public CharSequence negativeText;
        public OnClickListener negativeListener;
        public CharSequence positiveText;
        public OnClickListener positiveListener;
        public boolean cancelable;
        public int width;

        public AlertParams() {
            this.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }
}
