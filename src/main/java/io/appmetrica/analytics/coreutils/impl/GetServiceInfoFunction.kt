/*
 * Wraps a PackageManager service-info lookup for a fixed component and flags as a function, so the
 * lookup runs only when invoked.
 */
package io.appmetrica.analytics.coreutils.impl

import android.content.ComponentName
import android.content.Context
import android.content.pm.ServiceInfo

internal class GetServiceInfoFunction(
    private val context: Context,
    private val componentName: ComponentName,
    private val flags: Int
) : () -> ServiceInfo {
    override fun invoke(): ServiceInfo = context.packageManager.getServiceInfo(
        componentName,
        flags
    )
}
