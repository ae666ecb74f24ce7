// Stand-in for the VK SDK user id (not served by the registry); DEFAULT is the id 0, no user.
package com.vk.dto.common.id

data class UserId(val value: Long) {
    companion object {
        @JvmField
        val DEFAULT = UserId(0)
    }
}
