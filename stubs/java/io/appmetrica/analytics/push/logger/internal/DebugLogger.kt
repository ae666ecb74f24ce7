// Stand-in for the AppMetrica push SDK debug logger (not served by the registry): writes to
// logcat, message formatted with String.format.
package io.appmetrica.analytics.push.logger.internal

import android.util.Log

object DebugLogger {
    fun info(tag: String, message: String, vararg args: Any?) {
        Log.i(tag, message.format(*args))
    }
}
