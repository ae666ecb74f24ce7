/*
 * Sends the language-switch request along with the store name and game bundle. A successful
 * response goes to SwitchLangResultHandler. Failures go to IgnoreApiResult and are dropped, so
 * callback runs only after a success.
 */
package app.lang

import app.api.TortaFenApi
import app.api2.launchRequestWithErrorHandler
import tortafen.octomobsdk.network.request.SwitchLangRequest
import tortafen.octomobsdk.network.response.locales.LangsResponse
import tortafen.octomobsdk.shared.PrefGame

internal class SwitchLangCall(
    private val language: String,
    private val model: AuthModel,
    private val callback: (() -> Unit)?
) : (TortaFenApi) -> Unit {

    override fun invoke(api: TortaFenApi) {
        val payload = SwitchLangRequest(language)
        val call = api.switchLang(PrefGame.getStoreName(), PrefGame.gameBundle, payload)
        call.launchRequestWithErrorHandler({ SwitchLangResultHandler(language, model, callback)(it) }, IgnoreApiResult)
    }
}
