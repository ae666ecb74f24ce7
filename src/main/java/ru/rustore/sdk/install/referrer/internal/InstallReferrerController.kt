/*
 * Bundles the application context, mapper and serializer that the binder and both callbacks share.
 */
package ru.rustore.sdk.install.referrer.internal

import android.content.Context
import ru.vk.store.sdk.lib.install.referrer.aidl.InstallReferrerSerializer

internal class InstallReferrerController(
    val applicationContext: Context,
    val installReferrerMapper: InstallReferrerMapper,
    val installReferrerSerializer: InstallReferrerSerializer
) {
}
