/*
 * Finishes a successful server login. It saves the response, marks the user as having a real
 * account, sets the session's login state from the platform, and refreshes auth with its callback.
 * SocialLoginLauncher calls this suspend function from its success branch.
 */
package auth

import login.LoginResult
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.network.response.auth.AuthResponse
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser

suspend fun handleLoginSuccess(
    result: AuthResponse,
    loginResult: LoginResult,
    auth: Auth
) {
    result.saveToPrefs()

    PrefUser.markUserHaveRealAccount()

    // Platforms without a LoginState of their own, such as DEBUG, MAILRU, ODNOKLASSNIKI and the
    // _ON_TIME kinds, fall back to GUEST.
    PrefSession.loginState = when (loginResult.platform.authPlatform) {
        AuthPlatform.DEBUG -> LoginState.GUEST
        AuthPlatform.GOOGLE -> LoginState.GOOGLE
        AuthPlatform.GOOGLE_ON_TIME -> LoginState.GUEST
        AuthPlatform.GOOGLE_PLAY -> LoginState.GOOGLE_PLAY
        AuthPlatform.FACEBOOK -> LoginState.FACEBOOK
        AuthPlatform.FACEBOOK_ON_TIME -> LoginState.GUEST
        AuthPlatform.VKONTAKTE -> LoginState.VKONTAKTE
        AuthPlatform.VKONTAKTE_ON_TIME -> LoginState.GUEST
        AuthPlatform.HUAWEI -> LoginState.HUAWEI
        AuthPlatform.MAILRU -> LoginState.GUEST
        AuthPlatform.ODNOKLASSNIKI -> LoginState.GUEST
        AuthPlatform.GUEST -> LoginState.GUEST
    }

    Auth.refresh(auth.callBack)
}
