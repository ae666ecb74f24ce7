/*
 * Saves a successful auth response to prefs, then refreshes auth.
 */
package app.api2

import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.network.response.auth.AuthResponse

suspend fun AuthResponseHandler(result: AuthResponse) {
    result.saveToPrefs()

    Auth.refresh()
}
