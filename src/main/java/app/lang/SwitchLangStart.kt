/*
 * Starts a language switch by handing SwitchLangCall to updateBaseUrl. After a success, an auth
 * refresh runs and the warning dialog closes.
 */
package app.lang

import app.api.TortaFenApi
import app.inform.WarningDialog

internal class SwitchLangStart(
    private val model: AuthModel,
    private val language: String,
    private val client: WarningDialog
) : () -> Unit {
    override fun invoke() {
        val authRefresh = AuthRefreshAction(client)
        TortaFenApi.updateBaseUrl("https://core.", SwitchLangCall(language, model, authRefresh))
    }
}
