package com.obvator.paylib.paylibnative.ui.widgets.paymentways

import kotlinx.coroutines.flow.StateFlow

/**
 * The way to pay chosen in the widget; null before a choice.
 */
internal interface PaymentWaySelector {
    /**
     * A StateFlow gives each new collector the current way, null included.
     */
    fun selectedWay(): StateFlow<PaymentWays.PaymentWay?>
}
