package facebook

import login.PlatformConfig

/**
 * Facebook sign-in options; facebookKey is the Facebook application id.
 */
class FacebookOptions : PlatformConfig() {
    /**
     * Defaults: square, Normal size, no label, empty facebookKey.
     */
    var circular = false
    var imageSize = ImageSize.Normal
    var showLabel = false
    var facebookKey = ""

    enum class ImageSize { Small, Normal, Large }
}
