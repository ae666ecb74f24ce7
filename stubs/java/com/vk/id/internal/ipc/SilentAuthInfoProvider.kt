// Stand-in for the VK ID SDK (not served by the registry): source of the silent-auth accounts
// that VK apps on the device offer.
package com.vk.id.internal.ipc

import com.vk.silentauth.SilentAuthInfo

interface SilentAuthInfoProvider {
    fun setApiVersion(apiVersion: String)

    fun setAppId(appId: Int)

    /** Accounts found within timeout milliseconds. */
    suspend fun getSilentAuthInfos(timeout: Long): List<SilentAuthInfo>
}
