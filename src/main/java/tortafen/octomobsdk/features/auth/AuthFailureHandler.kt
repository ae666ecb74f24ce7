/*
 * Failure callback that clears this instance's refresh flag, prints the stack trace and hands the
 * failure to TortaFen's user auth failure hook.
 */
package tortafen.octomobsdk.features.auth

import errors.ApiFailure
import tortafen.octomobsdk.TortaFen

/**
 * Generic auth failure handler.
 */
class AuthFailureHandler(private val auth: Auth) : (ApiFailure) -> Unit {
    override fun invoke(error: ApiFailure) {
        auth.refreshInProgress = false
        error.printStackTrace()
        TortaFen.getInstance().onUserAuthFailure(error)
    }
}
