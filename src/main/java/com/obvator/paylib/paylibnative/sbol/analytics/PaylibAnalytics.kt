/*
 * Logs each AnalyticsEvent through CustomPaylibAnalytics as an Other event whose metric holds only
 * the event name and no parameters.
 */
package com.obvator.paylib.paylibnative.sbol.analytics

import com.obvator.paylib.paylibnative.api.analytics.CustomPaylibAnalytics
import com.obvator.paylib.paylibnative.api.analytics.PaylibEvent
import com.obvator.paylib.paylibnative.api.analytics.PaylibMetric

@Suppress("unused")
fun CustomPaylibAnalytics.logEvent(event: AnalyticsEvent) {
    this.logEvent(PaylibEvent.Other, PaylibMetric(event.name, emptyList()))
}
