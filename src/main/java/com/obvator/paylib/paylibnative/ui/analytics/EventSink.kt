/*
 * Single-method sink through which every analytics helper extension delivers its action.
 */
package com.obvator.paylib.paylibnative.ui.analytics

internal interface EventSink {
    fun send(event: AnalyticsAction)
}
