/*
 * Shows a web page inside an SdkWebView under a visible header bar whose back button finishes the
 * activity, loading the URL given in the "extra_url" intent extra. The hardware back key walks
 * back through the page history and finishes only once no earlier page remains. On destroy it sets
 * webOpen to false on the shared FloatViewManager instance and then calls its showNextPending.
 */
package com.xiaomi.billingclient.floating;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.xiaomi.billingclient.R;
import com.xiaomi.billingclient.overlay.FinishOnClickListener;
import com.xiaomi.billingclient.floatview.FloatViewManager;
import com.xiaomi.billingclient.util.UiUtils;
import com.xiaomi.billingclient.web.SdkWebView;

public class WebActivity extends Activity {

    public SdkWebView webView;

    public View webViewHead;
    public ImageView backButton;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiUtils.setTransparentStatusBar(this);
		UiUtils.applyLightStatusBar(this);
		setContentView(R.layout.iap_activity_webview);

		webView = findViewById(R.id.web_view);
		webViewHead = findViewById(R.id.web_view_head);
		backButton = findViewById(R.id.bar_back);

		webViewHead.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new FinishOnClickListener(WebActivity.this));

		String url = getIntent().getStringExtra("extra_url");
		// A missing or empty extra leaves the web view with nothing loaded, though the header and
		// back button still work.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        FloatViewManager manager = FloatViewManager.InstanceHolder.instance;
        manager.webOpen = false;
        manager.showNextPending();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
