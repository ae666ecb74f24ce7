/*
 * Turns a finished social sign-in into a server login. It builds the request from the result's
 * token and id and maps the platform to a platform name and a hashed client id. It then records
 * analytics, stores the profile in PrefUser, starts the login and gives the social result to the
 * pending callback.
 */
package auth

import android.util.Log
import login.LoginResult
import menu.hashValue
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.isDebugMode
import tortafen.octomobsdk.network.request.SocialLoginRequest
import tortafen.octomobsdk.shared.PrefUser

class LoginResultHandler(
    private val auth: Auth
) : (LoginResult) -> Unit {
    override fun invoke(loginResult: LoginResult) {
        if (TortaFen.getInstance().isDebugMode()) {
            Log.d("TortaFen.Auth", "result: $loginResult")
        }

        val socialLoginRequest = SocialLoginRequest().apply {
            accessToken = loginResult.accessToken
            externalId = loginResult.id
        }

        // Only GOOGLE, GOOGLE_PLAY, FACEBOOK, HUAWEI and VKONTAKTE get a name of their own, and
        // every other platform sends the text "null".
        val platform = when (loginResult.platform.authPlatform) {
            AuthPlatform.GOOGLE -> "google"
            AuthPlatform.GOOGLE_PLAY -> "google_play"
            AuthPlatform.GOOGLE_ON_TIME -> "null"
            AuthPlatform.DEBUG -> "null"
            AuthPlatform.FACEBOOK -> "fb"
            AuthPlatform.FACEBOOK_ON_TIME -> "null"
            AuthPlatform.HUAWEI -> "huawei"
            AuthPlatform.VKONTAKTE -> "vk.id"
            AuthPlatform.VKONTAKTE_ON_TIME -> "null"
            AuthPlatform.MAILRU -> "null"
            AuthPlatform.ODNOKLASSNIKI -> "null"
            AuthPlatform.GUEST -> "null"
        }

        // This uses the same split as platform: the five named platforms hash their stored app id,
        // which gives null if that id is unset, and the rest use "null".
        val clientId = when (loginResult.platform.authPlatform) {
            AuthPlatform.GOOGLE -> PrefUser.authAppIdGoogle?.hashValue()
            AuthPlatform.GOOGLE_ON_TIME -> "null"
            AuthPlatform.GOOGLE_PLAY -> PrefUser.authAppIdGooglePlay?.hashValue()
            AuthPlatform.FACEBOOK -> PrefUser.authAppIdFb?.hashValue()
            AuthPlatform.FACEBOOK_ON_TIME -> "null"
            AuthPlatform.VKONTAKTE -> PrefUser.authAppIdVk?.hashValue()
            AuthPlatform.VKONTAKTE_ON_TIME -> "null"
            AuthPlatform.GUEST -> "null"
            AuthPlatform.HUAWEI -> PrefUser.authAppIdHuawei?.hashValue()
            AuthPlatform.MAILRU -> "null"
            AuthPlatform.ODNOKLASSNIKI -> "null"
            AuthPlatform.DEBUG -> "null"
        }

        auth.analytic.logRegister(loginResult)

        PrefUser.apply {
            userIdSocial = loginResult.id
            PrefUser.signInMethod = loginResult.platform.name
            userName = loginResult.name
            email = loginResult.email
            userNikNameSocial = loginResult.nickname
            profilePicture = loginResult.profilePicture
            userGender = loginResult.gender
            // The birthday is blanked on every social login, so no earlier value stays.
            userBirthDay = ""
        }

        // The flag is false here, and RetryLoginAction repeats this call with true once the user
        // confirms the merge-conflict dialog.
        auth.performSocialLogin(
            socialLoginRequest,
            false,
            platform,
            clientId,
            loginResult
        )

        // This runs as soon as performSocialLogin returns and passes the social result, not a
        // server response.
        auth.onResult?.invoke(loginResult)
    }
}
