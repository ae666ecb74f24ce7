package com.xiaomi.billingclient.api;

/**
 * Told when setup through startConnection ends, and when the service connection is lost.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    /**
     * Carries no result; only onBillingSetupFinished gets a response code.
     */
    void onBillingServiceDisconnected();
}
