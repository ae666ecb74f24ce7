/*
 * Options callback that only switches Google login on.
 */
package tortafen.octomobsdk.features.auth

import login2.GoogleOptions

object GoogleConfig : (GoogleOptions) -> Unit {
    override fun invoke(googleOptions: GoogleOptions) {
        googleOptions.enabled = true
    }
}
