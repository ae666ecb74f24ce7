package com.xiaomi.billingclient.callback;

import com.xiaomi.billingclient.api.PurchasesUpdatedListener;

/**
 * Callback of ProxyBillingActivity: stage codes of the payment launch and its result.
 */
public interface Marker extends PurchasesUpdatedListener {
    void acceptBy(int process);
}
