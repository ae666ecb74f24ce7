/*
 * Applies a confirmed language switch. It stores the language, refreshes the model, sends the
 * stored value to the SDK callback, and then runs the optional follow-up. The contents of the
 * response are not used.
 */
package app.lang

import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.network.response.locales.LangsResponse
import tortafen.octomobsdk.shared.PrefGame

class SwitchLangResultHandler(
    private val language: String,
    private val model: AuthModel,
    private val callback: (() -> Unit)?
) : (LangsResponse) -> Unit {

    override fun invoke(response: LangsResponse) {
        PrefGame.currentLang = language
        model.refresh()

        TortaFen.getInstance().tortaFenCallBack?.onLanguageChanged(PrefGame.currentLang)
        callback?.invoke()
    }
}
