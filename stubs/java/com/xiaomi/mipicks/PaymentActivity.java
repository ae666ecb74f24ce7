// Stand-in for the Xiaomi store app's payment screen (action com.xiaomi.global.payment.PAYMENT), which
// the billing client's ProxyBillingActivity starts for a result: see BillingService. The player
// cancels unless a test's own call has set BillingService.payNext; a paid purchase stays owned
// until consumed.
package com.xiaomi.mipicks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent result = new Intent().putExtra("backFlag", "cancel");
        // Pays with no screen shown and nothing charged, unlike the store's payment page.
        if (BillingService.payNext) {
            BillingService.payNext = false;
            try {
                JSONObject purchase = new JSONObject().put("orderId", UUID.randomUUID().toString())
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("packageName", request.getStringExtra("packageName"))
                        .put("skus", new JSONArray().put(new JSONObject().put("id", request.getStringExtra("sku"))))
                        .put("purchaseState", 1).put("quantity", 1).put("acknowledged", false)
                        .put("purchaseTime", String.valueOf(System.currentTimeMillis()))
                        .put("obfuscatedAccountId", request.getStringExtra("obfuscatedAccountId"))
                        .put("obfuscatedProfileId", request.getStringExtra("obfuscatedProfileId"));
                synchronized (BillingService.owned) {
                    BillingService.owned.add(purchase);
                }
                result.putExtra("backFlag", "payment").putExtra("purchase", purchase.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        setResult(200, result);
        finish();
    }
}
