package com.xiaomi.billingclient.callback;

import com.xiaomi.billingclient.api.PurchasesUpdatedListener;

/**
 * Callback of ProxyBillingActivity: stage codes of the payment launch and its result.
 */
public interface ProxyBillingCallback extends PurchasesUpdatedListener {
    /**
     * Called for each stage of the launch; the purchase result itself arrives through
     * onPurchasesUpdated.
     */
    void onProcess(int process);
}
