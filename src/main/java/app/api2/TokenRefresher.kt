/*
 * Requests a token refresh with the stored refresh token, or an empty one if none is stored, saves
 * the response through AuthResponseHandler and ignores failures.
 */
package app.api2

import app.api.TortaFenApi
import tortafen.octomobsdk.shared.PrefSession

internal object TokenRefresher : (TortaFenApi) -> Unit {
    override fun invoke(api: TortaFenApi) {
        api.refreshToken(refreshToken = PrefSession.refreshToken ?: "")
            .launchRequestWithErrorHandler(::AuthResponseHandler, NoOpErrorCallback)
    }
}
