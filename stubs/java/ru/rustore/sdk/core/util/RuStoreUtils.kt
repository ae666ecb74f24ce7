// Stand-in for the RuStore core SDK utilities (not served by the registry): finds the RuStore
// app (package ru.vk.store, the namespace of its service actions) and its services.
package ru.rustore.sdk.core.util

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo

object RuStoreUtils {
    const val RUSTORE_PACKAGE_NAME = "ru.vk.store"

    fun isRuStoreInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(RUSTORE_PACKAGE_NAME, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/** The first of these services that belongs to the RuStore app, or null. */
fun List<ResolveInfo>.findRuStoreServiceComponentName(): ComponentName? =
    firstNotNullOfOrNull { info ->
        info.serviceInfo
            ?.takeIf { it.packageName == RuStoreUtils.RUSTORE_PACKAGE_NAME }
            ?.let { ComponentName(it.packageName, it.name) }
    }

/** Unbinds, ignoring a null or already unbound connection. */
fun Context.unbindServiceSafely(connection: ServiceConnection?) {
    if (connection == null) return
    try {
        unbindService(connection)
    } catch (e: IllegalArgumentException) {
        // not bound (any more)
    }
}
