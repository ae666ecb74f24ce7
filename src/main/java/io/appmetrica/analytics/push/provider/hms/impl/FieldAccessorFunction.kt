/*
 * Exposes the HMS configuration's app ID as a no-argument function.
 */
package io.appmetrica.analytics.push.provider.hms.impl

internal class FieldAccessorFunction(
    private val source: HmsConfig
) : () -> HmsAppId {
    override fun invoke(): HmsAppId {
        return source.appId
    }
}
