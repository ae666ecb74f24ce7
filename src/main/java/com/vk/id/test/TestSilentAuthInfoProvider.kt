/*
 * Implements the silent-auth provider without IPC: the setters do nothing and one fixed account
 * entry is returned.
 */
package com.vk.id.test

import com.vk.dto.common.id.UserId
import com.vk.id.internal.ipc.SilentAuthInfoProvider
import com.vk.silentauth.SilentAuthInfo

@Suppress("UNUSED")
internal class TestSilentAuthInfoProvider : SilentAuthInfoProvider {
    override fun setApiVersion(apiVersion: String) {
        // unused
    }

    override fun setAppId(appId: Int) {
        // unused
    }

    /**
     * The entry uses the default user id and expires 1000 ms after this call; the timeout is
     * ignored.
     */
    override suspend fun getSilentAuthInfos(timeout: Long): List<SilentAuthInfo> {
        return listOf(
            SilentAuthInfo(
                UserId.DEFAULT,
                "uuid",
                "token",
                System.currentTimeMillis() + 1000
            )
        )
    }
}
