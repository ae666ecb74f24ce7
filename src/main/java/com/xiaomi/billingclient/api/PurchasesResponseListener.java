package com.xiaomi.billingclient.api;

import java.util.List;

/**
 * Result of queryPurchasesAsync; the list is never null.
 */
public interface PurchasesResponseListener {
    /**
     * On failure the list is empty and the code and message pass through unchanged.
     */
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
