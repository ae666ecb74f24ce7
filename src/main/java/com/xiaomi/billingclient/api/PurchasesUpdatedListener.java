package com.xiaomi.billingclient.api;

import java.util.List;

/**
 * Receives the outcome of a billing flow; code 10 only says the payment screen is being shown.
 */
public interface PurchasesUpdatedListener {
    /**
     * Also extended by ProxyBillingCallback, which adds stage codes through onProcess.
     */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
