/*
 * Acts as a bridge that forwards a purchase request to an external payment activity and turns its
 * answer into a BillingResult for the static callback. onCreate builds the launch intent,
 * switching its action to android.intent.action.PAYMENT when nothing resolves it, and copies the
 * caller's extras into it. It then starts that intent with request code 100, reporting numbered
 * progress codes to the callback along the way. onActivityResult maps the returned "backFlag" to a
 * response, sets normalExit and finishes. onDestroy reports PAYMENT_UNKNOWN if that never happened
 * and then drops the callback, so each launch needs the callback assigned again.
 */
package com.xiaomi.billingclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.callback.ProxyBillingCallback;
import com.xiaomi.billingclient.impl.JsonParser;
import com.xiaomi.billingclient.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProxyBillingActivity extends Activity {

    public final String logTag = "ProxyBillingActivity";
    /**
     * Static and shared; assigned from outside before launch and nulled in onDestroy, so every use
     * is guarded by a null check.
     */
    public static ProxyBillingCallback callback;
    public boolean normalExit;

    /**
     * Hides both the status and navigation bars; IMMERSIVE_STICKY lets a swipe reveal them briefly
     * before they hide again.
     */
    public static void fullScreenImmersive(View view) {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        view.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance finishes without relaunching the payment; normalExit is still false,
        // so onDestroy reports PAYMENT_UNKNOWN to any callback that is set.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        Log.d(logTag, "onCreate");
        if (callback != null) {
            callback.onProcess(20);
        }
        UiUtils.setTransparentStatusBar(this);
        Intent intent = this.getIntent();
        if (intent != null) {
            try {
                if (callback != null) {
                    callback.onProcess(21);
                }
                Intent target = UiUtils.buildLaunchIntent("com.xiaomi.global.payment.PAYMENT", "com.xiaomi.global.payment.PAYMENT_DISCOVER");
                // The intent is launched even after the action switch; if that launch throws, the
                // catch below reports progress code 23 instead of 22.
                if (!UiUtils.canResolveIntent(this, target)) {
                    target.setAction("android.intent.action.PAYMENT");
                }
                target.putExtra("flag", "developer");
                target.putExtra("packageName", intent.getStringExtra("packageName"));
                target.putExtra("payInfo", intent.getStringExtra("payInfo"));
                target.putExtra("sdkVersionCode", 112);
                target.putExtra("skuType", intent.getStringExtra("skuType"));
                // Copied last, so any same-named extra from the caller replaces the values put
                // above, including "flag" and "sdkVersionCode".
                target.putExtras(intent.getExtras());

                startActivityForResult(target, 100);
                if (callback != null) {
                    callback.onProcess(22);
                }
            } catch (Exception e) {
                Log.d(logTag, "start launch fail = " + e.getMessage());
                if (callback != null) {
                    callback.onProcess(23);
                }
            }
        }
    }

    @Override
    public void onResume() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.onResume();
        fullScreenImmersive(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy.mNormalExit == " + normalExit);
        if (!normalExit && callback != null) {
            BillingResult.Builder builder = BillingResult.newBuilder();
            builder.setDebugMessage("Payment unknown");
            builder.setResponseCode(BillingClient.BillingResponseCode.PAYMENT_UNKNOWN);
            callback.onPurchasesUpdated(builder.build(), Collections.<Purchase>emptyList());
        }
        // Cleared after any report, so the next launch must assign a new callback before it can
        // receive a result.
        callback = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 100 with result 200 and non-null data reaches the callback here. Any other
        // result still sets normalExit below, so onDestroy reports nothing for it either.
        if (requestCode == 100 && resultCode == 200) {
            if (data != null) {
                String flag = data.getStringExtra("backFlag");
                Log.d(logTag, "flag = " + flag);
                BillingResult.Builder builder = BillingResult.newBuilder();
                List<Purchase> purchases = new ArrayList<>();
                // Example: backFlag "payment" with a non-empty purchase that
                // JsonParser.isJsonIllegal rejects gives OK with an empty list. A flag other than
                // "cancel" or "payment" sends the builder with no code or message set.
                if (TextUtils.equals(flag, "cancel")) {
                    builder.setDebugMessage("User pressed back or canceled a dialog");
                    builder.setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED);
                } else if (TextUtils.equals(flag, "payment")) {
                    String order = data.getStringExtra("purchase");
                    if (UiUtils.isAnyEmpty(order)) {
                        builder.setDebugMessage("Payment unknown");
                        builder.setResponseCode(BillingClient.BillingResponseCode.PAYMENT_UNKNOWN);
                    } else {
                        builder.setDebugMessage("Payment success");
                        builder.setResponseCode(BillingClient.BillingResponseCode.OK);
                        if (!JsonParser.isJsonIllegal(order)) {
                            Purchase purchase = JsonParser.parsePurchase(order);
                            purchases.add(purchase);
                        }
                    }
                }
                if (callback != null) {
                    callback.onPurchasesUpdated(builder.build(),purchases);
                }
            }
        }
        SystemClock.sleep(100L);
        // Set before finish, so the onDestroy that follows does not send a second result.
        normalExit = true;
        finish();
    }
}
