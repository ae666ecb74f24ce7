package tortafen.octomobsdk.features.auth

import social.vk.VkConfig as VkOptions

/**
 * Passed where a VK configuration callback is required.
 */
object VkConfig : (VkOptions) -> Unit {
    override fun invoke(vkOption: VkOptions) {
        // No VK options are changed.
    }
}
