package com.xiaomi.billingclient.api;

/**
 * Result of consumeAsync; the token is empty on failure.
 */
public interface ConsumeResponseListener {
    /**
     * On success purchaseToken is the token the caller passed to consume.
     */
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
