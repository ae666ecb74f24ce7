package com.obvator.paylib.paylibnative.ui.launcher.domain

import com.obvator.paylib.paylibnative.ui.analytics.AnalyticsPaymentMethod

/**
 * Keeps the state the payment launcher is in.
 */
internal interface PaylibStateManager {
    /**
     * Its paymentMethod is what PaymentMethodMapper reports.
     */
    fun currentState(): PaylibState
}

/**
 * Launcher state; paymentMethod is set when the launch was for one payment method.
 */
internal class PaylibState(val paymentMethod: AnalyticsPaymentMethod?)
