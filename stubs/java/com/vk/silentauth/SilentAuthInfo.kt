// Stand-in for the VK silent-auth model (not served by the registry): one account offered by a
// VK app; expireTime in epoch milliseconds.
package com.vk.silentauth

import com.vk.dto.common.id.UserId

data class SilentAuthInfo(
    val userId: UserId,
    val uuid: String,
    val token: String,
    val expireTime: Long
)
