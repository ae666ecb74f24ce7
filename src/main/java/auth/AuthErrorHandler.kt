/*
 * Reports an authentication failure: it logs the message, sends an analytic event, passes null to
 * the pending result callback, and then hands the throwable to the SDK instance.
 */
package auth

import android.util.Log
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.events.AUTH_ERROR
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.auth.Auth

class AuthErrorHandler(
    private val auth: Auth,
) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        Log.d("TortaFen.Auth", "onError: ${t.message}")
        sendAnalyticEvent(AUTH_ERROR, t.message)
        auth.onResult?.invoke(null)
        TortaFen.getInstance().onUserAuthFailure(t)
    }
}
