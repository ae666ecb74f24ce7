/*
 * Single-method callback carrying acknowledgePurchase's outcome as a BillingResult.
 */
package com.xiaomi.billingclient.api;

/**
 * Result of acknowledgePurchase.
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
