/*
 * Suspending callback for guest login success: it saves the response, marks the session as a guest
 * with platform "Guest", and then calls Auth.refresh with this auth's callback.
 */
package tortafen.octomobsdk.features.auth

import tortafen.octomobsdk.network.response.auth.AuthResponse
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser

/**
 * Handles guest login success.
 */
class GuestLoginHandler(private val auth: Auth) : suspend (AuthResponse) -> Unit {
    override suspend fun invoke(response: AuthResponse) {
        response.saveToPrefs()
        PrefSession.loginState = LoginState.GUEST
        PrefUser.platform = "Guest"
        Auth.refresh(auth.callBack)
    }
}
