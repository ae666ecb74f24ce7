/*
 * Wraps PackageManager service resolution for a fixed intent and flags as a function. It yields
 * null when no service matches the intent.
 */
package io.appmetrica.analytics.coreutils.impl

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo

internal class ResolveServiceFunction(
    private val context: Context,
    private val intent: Intent,
    private val flags: Int
) : () -> ResolveInfo? {
    override fun invoke(): ResolveInfo? = context.packageManager.resolveService(
        intent,
        flags
    )
}
