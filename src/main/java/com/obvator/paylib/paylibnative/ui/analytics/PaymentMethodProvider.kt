package com.obvator.paylib.paylibnative.ui.analytics

/**
 * The payment method in use, null when none is known.
 */
internal interface PaymentMethodProvider {
    /**
     * Null means no method is known; callers must handle it.
     */
    fun getPaymentMethod(): AnalyticsPaymentMethod?
}
