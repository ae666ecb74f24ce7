package app.lang

import app.inform.WarningDialog
import tortafen.octomobsdk.features.auth.Auth

class AuthRefreshAction(private val client: WarningDialog) : () -> Unit {
    /**
     * Starts a session refresh without waiting for its result, then closes the dialog at once.
     */
    override fun invoke() {
        // The first argument keeps its default value
        Auth.refresh(result = IgnoreBoolean)
        client.close()
    }
}
