// Stand-in for the AppMetrica push SDK core helpers (not served by the registry).
package io.appmetrica.analytics.push.coreutils.internal.utils

import android.content.Context
import android.content.pm.PackageManager

object CoreUtils {
    /** A string from the app's manifest <meta-data>, or null when absent or unreadable. */
    fun getStringFromMetaData(context: Context, key: String): String? = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(key)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
