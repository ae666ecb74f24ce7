/*
 * Takes the answer from the merge-conflict dialog. On yes it repeats the social login with the
 * flag set to true, and on no it does nothing.
 */
package auth

import login.LoginResult
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.network.request.SocialLoginRequest

class RetryLoginAction(
    private val auth: Auth,
    private val socialLoginRequest: SocialLoginRequest,
    private val platform: String,
    private val clientId: String?,
    private val loginResult: LoginResult,
) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        if (ok) auth.performSocialLogin(
            socialLoginRequest,
            true,
            platform,
            clientId,
            loginResult
        )
    }
}
