package social.vk

import login.BaseWebAuthClient

/**
 * The provider casts the config fetched for LoginPlatform.VK to this type.
 */
class VkConfig : BaseWebAuthClient()
