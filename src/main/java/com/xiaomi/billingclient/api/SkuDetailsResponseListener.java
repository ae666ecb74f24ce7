package com.xiaomi.billingclient.api;

import java.util.List;

/**
 * Result of querySkuDetailsAsync; the list is never null.
 */
public interface SkuDetailsResponseListener {
    /**
     * Check the result code before reading the list, which is never null.
     */
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
