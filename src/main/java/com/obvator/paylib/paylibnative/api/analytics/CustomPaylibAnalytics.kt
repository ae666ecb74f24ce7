package com.obvator.paylib.paylibnative.api.analytics

/**
 * Analytics the host app plugs into the payment library.
 */
interface CustomPaylibAnalytics {
    /**
     * Every event pairs a kind with a metric; Other is the only kind defined.
     */
    fun logEvent(event: PaylibEvent, metric: PaylibMetric)
}

/**
 * Kind of a logged event.
 */
sealed class PaylibEvent {
    object Other : PaylibEvent()
}

/**
 * A named metric with its parameters.
 */
class PaylibMetric(val name: String, val parameters: List<Pair<String, String>>)
