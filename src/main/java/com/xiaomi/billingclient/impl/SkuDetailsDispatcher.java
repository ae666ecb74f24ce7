/*
 * Main-thread Runnable that delivers a SKU query result and may then show the pull-SKU cards. The
 * app's listener always runs first. The popups follow only when isPluginUnavailable is false,
 * which needs a pluginVersion of at least 113 and an activity registered through enableFloatView.
 * FloatViewManager must also not be suppressing the next show and must already hold a loaded card
 * config.
 */
package com.xiaomi.billingclient.impl;

import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.SkuDetailsResponseListener;
import com.xiaomi.billingclient.floatview.CashierCards;
import com.xiaomi.billingclient.floatview.FloatViewManager;

import java.util.List;

public class SkuDetailsDispatcher implements Runnable {
    public final BillingClientImpl client;
    public final SkuDetailsResponseListener listener;
    public final BillingResult result;
    public final List skuDetailsList;

    public SkuDetailsDispatcher(BillingClientImpl client, SkuDetailsResponseListener listener,
                                       BillingResult result, List skuDetailsList) {
        this.client = client;
        this.listener = listener;
        this.result = result;
        this.skuDetailsList = skuDetailsList;
    }

    @Override
    public void run() {
        // Runs before any popup work, so the app gets its result even when the float view steps do
        // nothing.
        listener.onSkuDetailsResponse(result, skuDetailsList);
        if (!client.isPluginUnavailable()) {
            FloatViewManager manager = FloatViewManager.InstanceHolder.instance;
            // The pull-SKU cards appear only when the float views were not dismissed and the card
            // config is already loaded; otherwise nothing more happens.
            if (!manager.suppressNextShow) {
                CashierCards cards = manager.config;
                if (cards != null) {
                    manager.showPopups(cards.pullSkuPopup);
                }
            }
        }
    }
}
