package com.obvator.paylib.paylibnative.ui.analytics

import com.obvator.paylib.paylibnative.ui.launcher.domain.PaylibState

/**
 * The payment method the launcher state was started for.
 */
internal object PaymentMethodMapper {
    /**
     * Null when the launch was not for a single payment method.
     */
    fun map(state: PaylibState): AnalyticsPaymentMethod? = state.paymentMethod
}
