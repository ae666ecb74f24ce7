/*
 * Empty VK-specific config type, which VkLoginProvider fetches from the platform manager by
 * casting.
 */
package social.vk

import login.PlatformConfig

class VkConfig : PlatformConfig()
