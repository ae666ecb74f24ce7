package com.obvator.paylib.paylibnative.sbol.analytics

/**
 * An analytics event of the SBOL pay part, known by its name.
 */
interface AnalyticsEvent {
    /**
     * Only the name is carried; no parameters go with the event.
     */
    val name: String
}
