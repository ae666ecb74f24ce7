package app.login.ui

import android.view.View
import android.widget.AdapterView
import app.api.TortaFenApi
import app.lang.AuthModel
import app.lang.SwitchLangCall
import kotlinx.android.synthetic.main.dialog_reg_login.*
import language.LanguageAdapter
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import java.util.Locale

internal class LanguageSelectedListener(private val fragment: AuthDialog) : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {}

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The adapter is cast unchecked, so a spinner without a LanguageAdapter throws here; the
        // country code is lowercased locale-independently.
        val lang = fragment.spLangs?.adapter.let { (it as LanguageAdapter).languages[position].countryCode.lowercase(Locale.ROOT) }

        PrefGame.currentLang = lang
        // Views are updated after the preference is stored so they read the new language.
        fragment.updateViews()

        // The server is told; its answer stores the language again and calls onLanguageChanged.
        TortaFenApi.updateBaseUrl("https://core.", SwitchLangCall(lang, object : AuthModel {
            override fun reset() {}
            override fun refresh() { if (fragment.view != null) fragment.updateViews() }
        }, null))
    }
}
