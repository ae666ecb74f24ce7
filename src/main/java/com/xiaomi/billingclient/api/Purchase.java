package com.xiaomi.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One order as the store reports it; filled by JsonParser.parsePurchase.
 */
public class Purchase {
    private String packageName;
    private String orderId;
    private String purchaseToken;
    private String signature;
    private String obfuscatedAccountId;
    private String obfuscatedProfileId;
    private String developerPayload;
    /**
     * Held as a String and written to JSON as a string, not as a number.
     */
    private String purchaseTime;
    /**
     * Raw int, 0 until set; no check limits it to known states.
     */
    private int purchaseState;
    /**
     * An int that defaults to 0 until set, which toString then writes as 0.
     */
    private int quantity;
    private boolean acknowledged;
    private boolean autoRenewing;
    /**
     * Null until setSkus; toString turns null into an empty array.
     */
    private List<String> skus;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setObfuscatedAccountId(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public void setObfuscatedProfileId(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public List<String> getSkus() {
        return skus;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show in getSkus and toString.
     */
    public void setSkus(List<String> skus) {
        this.skus = skus;
    }

    /**
     * The order as JSON, in the shape parsePurchase reads (skus as {"id": ...} objects).
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            JSONArray skuArray = new JSONArray();
            // Null skus give "skus": [] rather than leaving the key out.
            if (skus != null) {
                for (String sku : skus) {
                    // Each id becomes an object, so skus ["a", "b"] are written as
                    // [{"id":"a"},{"id":"b"}].
                    skuArray.put(new JSONObject().put("id", sku));
                }
            }
            // org.json's put drops the key when the value is null, so unset string fields are
            // missing from the output, while the primitives always appear, for example quantity 0
            // and acknowledged false.
            json.put("packageName", packageName).put("orderId", orderId).put("purchaseToken", purchaseToken)
                    .put("purchaseState", purchaseState).put("acknowledged", acknowledged)
                    .put("purchaseTime", purchaseTime).put("quantity", quantity).put("signature", signature)
                    .put("obfuscatedAccountId", obfuscatedAccountId).put("obfuscatedProfileId", obfuscatedProfileId)
                    .put("developerPayload", developerPayload).put("autoRenewing", autoRenewing).put("skus", skuArray);
        } catch (JSONException e) {
            // put only throws for non-finite numbers, which no field holds
        }
        return json.toString();
    }
}
