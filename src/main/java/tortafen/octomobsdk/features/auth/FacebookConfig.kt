/*
 * Options callback that enables Facebook login with a large, non-circular image and a visible
 * label.
 */
package tortafen.octomobsdk.features.auth

import facebook.FacebookOptions

object FacebookConfig : (FacebookOptions) -> Unit {
    override fun invoke(facebookOption: FacebookOptions) = facebookOption.run {
        enabled = true
        circular = false
        imageSize = FacebookOptions.ImageSize.Large
        showLabel = true
    }
}
