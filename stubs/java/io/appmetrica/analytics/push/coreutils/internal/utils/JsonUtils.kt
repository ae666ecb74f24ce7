// Stand-in for the AppMetrica push SDK JSON helpers (not served by the registry).
package io.appmetrica.analytics.push.coreutils.internal.utils

import org.json.JSONException
import org.json.JSONObject

object JsonUtils {
    /** The integer under key, or null when json is null, the key is absent or not a number. */
    fun extractIntegerSafely(json: JSONObject?, key: String): Int? = try {
        if (json != null && json.has(key)) json.getInt(key) else null
    } catch (e: JSONException) {
        null
    }
}
