/*
 * Handles a failed login request. It hides progress, then sends a merge conflict to a confirm
 * dialog and passes any other failure to the shared instance's onUserAuthFailure.
 */
package app.login.ui

import app.api2.hideProgress
import kotlinx.android.synthetic.main.dialog_reg_login.*
import dialogs.showConfirmDialog
import errors.ApiFailure
import tortafen.common.network.ApiError
import tortafen.octomobsdk.TortaFen

internal class LoginErrorHandler(private val fragment: AuthDialog) : (ApiFailure) -> Unit {
    override fun invoke(failure: ApiFailure) {
        fragment.pb.hideProgress()
        // A merge conflict asks the user to confirm before submitting again
        if (failure.code == ApiError.USER_MERGE_CONFLICT_CODE) {
            // With no attached activity the conflict is dropped silently; MergeConfirmHandler
            // resubmits only if the user confirms.
            fragment.activity?.let { showConfirmDialog(it, MergeConfirmHandler(fragment)) }
        } else {
            TortaFen.getInstance().onUserAuthFailure(failure)
        }
    }
}
