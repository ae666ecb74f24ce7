/*
 * Failure callback that only clears the shared Auth.refreshing flag and ignores the failure
 * itself.
 */
package tortafen.octomobsdk.features.auth

import errors.ApiFailure

object ResetAuthInProgress : (ApiFailure) -> Unit {
    override fun invoke(failure: ApiFailure) {
        Auth.refreshing = false
    }
}
