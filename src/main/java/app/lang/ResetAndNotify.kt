/*
 * Resets the model first and then closes the warning dialog.
 */
package app.lang

import app.inform.WarningDialog

class ResetAndNotify(
    private val model: AuthModel,
    private val authClient: WarningDialog
) : () -> Unit {

    override fun invoke() {
        model.reset()
        authClient.close()
    }
}
