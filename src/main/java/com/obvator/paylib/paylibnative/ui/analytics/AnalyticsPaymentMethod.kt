package com.obvator.paylib.paylibnative.ui.analytics

/**
 * Payment method as reported to analytics.
 */
internal enum class AnalyticsPaymentMethod { BISTRO, TBANK, CARD, MOBILE, SBOLPAY, NEW }
