/*
 * Reads the HMS default app ID from the meta-data key and keeps it only when it has the form
 * "number:<id>". It returns the ID wrapped in HmsAppId, or null when the form does not match, and
 * logs the result.
 */
package io.appmetrica.analytics.push.provider.hms.impl

import io.appmetrica.analytics.push.coreutils.internal.utils.CoreUtils
import io.appmetrica.analytics.push.logger.internal.DebugLogger

internal class DefaultAppIdExtractorFunction(
    private val source: HmsConfig
) : () -> HmsAppId {
    override fun invoke(): HmsAppId {
        val context = source.context
        val metadataValue = CoreUtils.getStringFromMetaData(context, META_KEY_DEFAULT_APP_ID)
        // Trailing empty parts are dropped, as String.split(regex) does
        val values = metadataValue?.split(":")?.dropLastWhile { it.isEmpty() }.orEmpty()
        // For "number:123" the parts are ["number", "123"], so "123" is used. "number:" reduces to
        // ["number"], and "123" or "number:1:2" also give a wrong count, so each of these yields
        // null.
        val value = if (metadataValue.isNullOrEmpty().not() && values.size == 2 && "number" == values[0]) {
            values[1]
        } else {
            null
        }
        DebugLogger.info(TAG, "got appId %s", value)
        return HmsAppId(value)
    }

    private companion object {
        const val META_KEY_DEFAULT_APP_ID = "ymp_hms_default_app_id"
        const val TAG = "[HMS-DefaultIdentifierFromMetaDataExtractor]"
    }
}
