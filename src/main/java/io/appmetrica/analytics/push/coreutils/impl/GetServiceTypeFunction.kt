/*
 * Maps a push message's service type to a ServiceType. It reads the integer stored under key "i"
 * in the message's root JSON.
 */
package io.appmetrica.analytics.push.coreutils.impl

import io.appmetrica.analytics.push.coreutils.internal.model.ServiceType
import io.appmetrica.analytics.push.coreutils.internal.model.TransportPushMessage
import io.appmetrica.analytics.push.coreutils.internal.utils.JsonUtils

internal class GetServiceTypeFunction(
    private val message: TransportPushMessage
) : () -> ServiceType {
    override fun invoke(): ServiceType = JsonUtils.extractIntegerSafely(
        message.root,
        KEY_SERVICE_TYPE
    )?.let {
        // This runs only for a non-null extracted integer; a null result falls through to UNKNOWN.
        ServiceType.fromValue(it)
    } ?: ServiceType.UNKNOWN

    private companion object {
        const val KEY_SERVICE_TYPE = "i"
    }
}
