/*
 * Shows a web page whose address comes from the launching intent's "url" extra, inside a layout
 * with a visible header and back button, and closes at once when that extra is null or empty. The
 * "type" extra, kept in payType, decides how leaving works. The back key first walks the WebView's
 * history. Only when no history is left does handleBack either finish directly or, for types "1"
 * and "3", ask for confirmation in a dialog. Confirming exit for type "1" also returns result code
 * 300 with the type to the caller.
 */
package com.xiaomi.billingclient.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xiaomi.billingclient.R;
import com.xiaomi.billingclient.g.CloseClickListener;
import com.xiaomi.billingclient.g.CustomAlertDialog;
import com.xiaomi.billingclient.util.UiUtils;
import com.xiaomi.billingclient.web.SdkWebView;

public class ClientExtraWebActivity extends Activity {
    public final String logTag = "ClientExtraWebActivity";
    public SdkWebView webView;
    public LinearLayout contentLayout;
    public View webViewHead;
    public ImageView backButton;
    /**
     * Raw "type" extra from the intent; when it is null or any value other than "1" or "3",
     * handleBack finishes without a dialog.
     */
    public String payType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");
        UiUtils.setTransparentStatusBar(this);
        UiUtils.applyLightStatusBar(this);

        this.setContentView(R.layout.iap_activity_webview);

        contentLayout = findViewById(R.id.iap_view_layout);
        webViewHead = findViewById(R.id.web_view_head);
        backButton = findViewById(R.id.bar_back);
        webView = findViewById(R.id.web_view);

        contentLayout.setBackgroundColor(getResources().getColor(R.color.color_bg));
        webViewHead.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new CloseClickListener(this));

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        payType = intent.getStringExtra("type");
        // Returning here skips loadUrl, so the WebView is never asked to load an empty address.
        if (TextUtils.isEmpty(url)) {
            this.finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                handleBack();
            }
            // super.onKeyDown is skipped for back, so leaving the page is decided only by the
            // WebView history and handleBack.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void handleBack() {
        Log.d(logTag, "goBack");
        // Example: payType "3" shows the dialog, but confirming just finishes with no result set;
        // payType "2" or null finishes immediately.
        if (TextUtils.equals(payType, "1") || TextUtils.equals(payType, "3")) {
            showExitDialog();
        } else {
            finish();
        }
    }

    public final void showExitDialog() {
        String message = this.getResources().getString(R.string.iap_retain_message);
        String cancel = this.getResources().getString(R.string.iap_pay_cancel);
        String continueText = this.getResources().getString(R.string.iap_pay_continue);
        // The positive button carries the cancel text and performs the exit. The negative button,
        // labelled continue, has an empty listener, so choosing it leaves the activity open on the
        // current page.
        DialogInterface.OnClickListener positive = (dialog, which) -> {
            if (TextUtils.equals(payType, "1")) {
                setResult(300, new Intent().putExtra("type", payType));
            }
            finish();
        };
        DialogInterface.OnClickListener negative = (dialog, which) -> {
        };
        CustomAlertDialog.AlertParams params = new CustomAlertDialog.AlertParams();
        params.message = message;
        params.cancelable = false;
        params.positiveText = cancel;
        params.positiveListener = positive;
        params.negativeText = continueText;
        params.negativeListener = negative;
        CustomAlertDialog alert = new CustomAlertDialog(this);
        alert.params = params;
        alert.show();
    }
}
