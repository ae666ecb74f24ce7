/*
 * Handles a failed social login. A user-merge-conflict error opens a confirmation dialog whose
 * answer goes to RetryLoginAction, built from the same request data, and any other error is only
 * logged.
 */
package auth

import android.util.Log
import dialogs.showConfirmDialog
import errors.ApiFailure
import login.LoginResult
import tortafen.common.network.ApiError
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.network.request.SocialLoginRequest

class MergeConflictHandler(
    private val auth: Auth,
    private val socialLoginRequest: SocialLoginRequest,
    private val platform: String,
    private val clientId: String?,
    private val loginResult: LoginResult
) : (ApiFailure) -> Unit {
    override fun invoke(err: ApiFailure) {
        // Only this error code can lead to a retry, and the dialog's action keeps every login
        // argument, so the repeat reuses the same request, platform and client id.
        if (err.code == ApiError.USER_MERGE_CONFLICT_CODE) {
            showConfirmDialog(
                auth.activity,
                RetryLoginAction(
                    auth,
                    socialLoginRequest,
                    platform,
                    clientId,
                    loginResult
                )
            )
        } else {
            Log.e("TortaFen", err.localizedMessage)
        }
    }
}
