/*
 * Builds a registration request from the dialog's email and password fields and sends it with the
 * store name and game bundle from prefs. The result goes to RegisterSuccessHandler or
 * RegisterErrorHandler.
 */
package app.login.ui

import app.api.TortaFenApi
import app.api2.launchRequestWithErrorHandler
import kotlinx.android.synthetic.main.dialog_reg_login.*
import tortafen.octomobsdk.network.request.RegisterRequest
import tortafen.octomobsdk.shared.PrefGame

internal class RegisterAction(private val fragment: AuthDialog) : (TortaFenApi) -> Unit {
    override fun invoke(tortaFenApi: TortaFenApi) {
        val email = fragment.etEmail.text.toString()
        val password = fragment.etPass.text.toString()
        // The password comes first, and the field text is passed as is, even when empty.
        val request = RegisterRequest(password, email);

        tortaFenApi.register(PrefGame.getStoreName(), request, PrefGame.gameBundle)
            .launchRequestWithErrorHandler( RegisterSuccessHandler(fragment), RegisterErrorHandler(fragment)) }
}
