package io.appmetrica.analytics.push.provider.hms.impl

/**
 * HMS app id; null when none could be found.
 */
internal class HmsAppId(val value: String?)
