/*
 * Sends the social login to the API with the store name and game bundle. It then routes a success
 * to handleLoginSuccess and a failure to MergeConflictHandler, which keeps the arguments for a
 * retry.
 */
package auth

import app.api.TortaFenApi
import login.LoginResult
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.network.request.SocialLoginRequest
import tortafen.octomobsdk.shared.PrefGame
import app.api2.launchRequestWithErrorHandler

internal class SocialLoginLauncher(
    private val socialLoginRequest: SocialLoginRequest,
    private val platform: String,
    private val clientId: String?,
    private val loginResult: LoginResult,
    private val auth: Auth
) : (TortaFenApi) -> Unit {
    override fun invoke(api: TortaFenApi) {
        // A null client id is sent as an empty string, while the conflict handler still gets the
        // original nullable value.
        api.loginWithSocial(
                PrefGame.getStoreName(),
                socialLoginRequest,
                platform,
                clientId ?: "",
                PrefGame.gameBundle,
            ).launchRequestWithErrorHandler(
            { r ->
                handleLoginSuccess(r, loginResult, auth)
            },
            MergeConflictHandler(
                auth, socialLoginRequest, platform, clientId, loginResult
            )
        )
    }
}
