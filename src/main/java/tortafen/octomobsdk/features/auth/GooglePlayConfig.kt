/*
 * Options callback that requests email and profile and sets idToken from the hashed stored web id,
 * or to null when no id is stored.
 */
package tortafen.octomobsdk.features.auth

import app.googlelogin.GooglePlayConfig as GooglePlayOptions
import menu.toHash
import tortafen.octomobsdk.shared.PrefUser

object GooglePlayConfig : (GooglePlayOptions) -> Unit {
    override fun invoke(gplay: GooglePlayOptions) = gplay.run {
        idToken = PrefUser.googleOAuthWebId?.toHash()
        requestEmail = true
        requestProfile = true
    }
}
