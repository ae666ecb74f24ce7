/*
 * Resolves the payment method reported in analytics. It first derives a method from the current
 * paylib state through PaymentMethodMapper. Only when that yields null does it map the value
 * currently selected in the payment-way selector to the analytics enum.
 */
package com.obvator.paylib.paylibnative.ui.analytics

import com.obvator.paylib.paylibnative.ui.launcher.domain.PaylibStateManager
import com.obvator.paylib.paylibnative.ui.widgets.paymentways.PaymentWaySelector
import com.obvator.paylib.paylibnative.ui.widgets.paymentways.PaymentWays
import javax.inject.Inject

internal class PaymentMethodResolver @Inject constructor(
    private val paylibStateManager: PaylibStateManager,
    private val paymentWaySelector: PaymentWaySelector
) : PaymentMethodProvider {

    /**
     * Maps each payment way to the analytics method of the same name, except WEBPAY, which is
     * reported as NEW; null stays null.
     */
    private fun mapPaymentWay(paymentWay: PaymentWays.PaymentWay?): AnalyticsPaymentMethod? {
        return when (paymentWay) {
            null -> {
                null
            }

            PaymentWays.PaymentWay.BISTRO -> {
                AnalyticsPaymentMethod.BISTRO
            }

            PaymentWays.PaymentWay.TBANK -> {
                AnalyticsPaymentMethod.TBANK
            }

            PaymentWays.PaymentWay.CARD -> {
                AnalyticsPaymentMethod.CARD
            }

            PaymentWays.PaymentWay.MOBILE -> {
                AnalyticsPaymentMethod.MOBILE
            }

            PaymentWays.PaymentWay.SBOLPAY -> {
                AnalyticsPaymentMethod.SBOLPAY
            }

            PaymentWays.PaymentWay.WEBPAY -> {
                AnalyticsPaymentMethod.NEW
            }
        }
    }

    /**
     * Returns null when the mapper gives null and the selector currently holds no way.
     */
    override fun getPaymentMethod(): AnalyticsPaymentMethod? {
        return PaymentMethodMapper.map(paylibStateManager.currentState())
            ?: paymentWaySelector.selectedWay().value?.let { mapPaymentWay(it) }
    }
}
