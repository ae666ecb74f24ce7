package app.login.ui

import app.api2.hideProgress
import errors.ApiFailure

class RegisterErrorHandler(private val fragment: AuthDialog) : (ApiFailure) -> Unit {
    override fun invoke(error: ApiFailure) {
        fragment.pb.hideProgress()
        // A failure with no message shows an empty error.
        fragment.showError(error.message ?: "")
    }
}
