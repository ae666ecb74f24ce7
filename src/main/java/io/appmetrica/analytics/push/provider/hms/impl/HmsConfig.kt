package io.appmetrica.analytics.push.provider.hms.impl

import android.content.Context

/**
 * Settings of the HMS push provider: the context to read metadata from and the configured app id.
 */
internal class HmsConfig(
    val context: Context,
    val appId: HmsAppId
)
