/*
 * Stores a component, a target enabled state and flags, and applies that setting through
 * PackageManager each time the function is invoked.
 */
package io.appmetrica.analytics.coreutils.impl

import android.content.ComponentName
import android.content.Context

internal class SetComponentEnabledFunction(
    private val context: Context,
    private val componentName: ComponentName,
    private val newState: Int,
    private val flags: Int
) : () -> Unit {
    override fun invoke() {
        context.packageManager.setComponentEnabledSetting(
            componentName,
            newState,
            flags
        )
    }
}
