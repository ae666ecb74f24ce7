/*
 * Hides progress and toasts the failure message, showing an empty toast when the message is null.
 */
package app.login.ui

import app.api2.hideProgress
import kotlinx.android.synthetic.main.dialog_reg_login.*
import errors.ApiFailure

internal class RegisterErrorHandler(private val fragment: AuthDialog) : (ApiFailure) -> Unit {
    override fun invoke(error: ApiFailure) {
        fragment.pb.hideProgress()
        fragment.showToast(error.message ?: "")
    }
}
