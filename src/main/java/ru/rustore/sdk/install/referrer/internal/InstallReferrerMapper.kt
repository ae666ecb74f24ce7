/*
 * Copies the five fields of the service's referrer model one by one into the SDK's public
 * InstallReferrer model, with no checks or conversion.
 */
package ru.rustore.sdk.install.referrer.internal

import ru.rustore.sdk.install.referrer.model.InstallReferrer
import ru.vk.store.sdk.lib.install.referrer.aidl.model.InstallReferrer as AidlInstallReferrer

internal class InstallReferrerMapper {

    fun map(dto: AidlInstallReferrer): InstallReferrer =
        InstallReferrer(
            packageName = dto.packageName,
            referrerId = dto.referrerId,
            receivedTimestamp = dto.receivedTimestamp,
            installAppTimestamp = dto.installAppTimestamp,
            versionCode = dto.versionCode
        )
}
