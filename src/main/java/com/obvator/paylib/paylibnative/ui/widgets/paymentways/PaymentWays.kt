package com.obvator.paylib.paylibnative.ui.widgets.paymentways

/**
 * The ways to pay the payment-ways widget offers.
 */
internal object PaymentWays {
    /**
     * Same entries as AnalyticsPaymentMethod except WEBPAY here and NEW there.
     */
    enum class PaymentWay { BISTRO, TBANK, CARD, MOBILE, SBOLPAY, WEBPAY }
}
