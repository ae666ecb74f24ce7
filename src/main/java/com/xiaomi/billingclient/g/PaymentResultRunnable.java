/*
 * Reports the web payment's outcome to the static purchase listener of ClientPaymentWebActivity
 * and then closes that activity. Status "1", "2" and "3" map to PAYMENT_UNKNOWN, OK and
 * USER_CANCELED, and only OK can carry a purchase. After the listener returns, the thread pauses
 * 100 ms, the activity is flagged as a normal exit and then finished.
 */
package com.xiaomi.billingclient.g;

import android.os.SystemClock;
import android.text.TextUtils;

import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.PurchasesUpdatedListener;
import com.xiaomi.billingclient.impl.JsonParser;
import com.xiaomi.billingclient.ui.ClientPaymentWebActivity;

import java.util.ArrayList;
import java.util.List;

public class PaymentResultRunnable implements Runnable {

    public final ClientPaymentWebActivity activity;
    public final String status;
    public final String purchaseData;

    public PaymentResultRunnable(ClientPaymentWebActivity activity, String status, String purchaseData) {
        this.activity = activity;
        this.status = status;
        this.purchaseData = purchaseData;
    }

    @Override
    public void run() {
        List<Purchase> purchases = new ArrayList<>();
        BillingResult.Builder builder = BillingResult.newBuilder();
        // Any other status, including null, sets neither message nor code, so the result carries
        // the builder's defaults.
        if (TextUtils.equals(status, "1")) {
            builder.setDebugMessage("Payment result unknown,please query later");
            builder.setResponseCode(BillingClient.BillingResponseCode.PAYMENT_UNKNOWN);
        } else if (TextUtils.equals(status, "2")) {
            builder.setDebugMessage("Payment success");
            builder.setResponseCode(BillingClient.BillingResponseCode.OK);
            // Purchase data that is empty or not wrapped in braces leaves the list empty while the
            // code stays OK.
            if (!JsonParser.isJsonIllegal(purchaseData)) {
                purchases.add(JsonParser.parsePurchase(purchaseData));
            }
        } else if (TextUtils.equals(status, "3")) {
            builder.setDebugMessage("User pressed back or canceled a dialog");
            builder.setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED);
        }
        PurchasesUpdatedListener listener = ClientPaymentWebActivity.purchaseListener;
        // With no listener registered the result is dropped, but the activity still closes.
        if (listener != null) {
            listener.onPurchasesUpdated(builder.build(), purchases);
        }
        SystemClock.sleep(100);
        ClientPaymentWebActivity.setNormalExit(activity, true);
        activity.finish();
    }
}
