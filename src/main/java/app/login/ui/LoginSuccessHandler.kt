/*
 * Completes a successful email login: it hides progress, saves the response, marks the user as
 * having a real account logged in by email, refreshes auth through the fragment's callback, and
 * closes the dialog.
 */
package app.login.ui

import app.api2.hideProgress
import kotlinx.android.synthetic.main.dialog_reg_login.*
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.network.response.auth.AuthResponse
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser

internal class LoginSuccessHandler(private val fragment: AuthDialog) : suspend (AuthResponse) -> Unit {
    override suspend fun invoke(response: AuthResponse) {
        fragment.pb.hideProgress()
        response.saveToPrefs()

        PrefUser.markUserHaveRealAccount()
        PrefSession.loginState = LoginState.EMAIL
        PrefUser.platform = "Email"
        // The email is read from the field when the response arrives, so any edit made during the
        // request ends up stored.
        PrefUser.email = fragment.etEmail.text.toString()

        Auth.refresh(fragment.auth.callBack)
        fragment.close()
    }
}
