/*
 * Spinner adapter over PrefGame.supportedLangs, sorted by code. Each entry shows its language's
 * name in that language, with the first letter in upper case.
 */
package language

import android.content.Context
import android.widget.ArrayAdapter
import tortafen.octomobsdk.shared.PrefGame
import java.util.Locale

/**
 * The languages the game supports (PrefGame.supportedLangs), named in their own language.
 */
class LanguageAdapter(context: Context) :
    ArrayAdapter<LanguageAdapter.Language>(context, android.R.layout.simple_spinner_item) {
    val languages = PrefGame.supportedLangs.sorted().map { Language(it) }

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        addAll(languages)
    }

    class Language(val countryCode: String) {
        /**
         * ArrayAdapter uses toString for each row's text. For example, "de" shows as "Deutsch",
         * and a code Locale does not know is shown as the code itself.
         */
        override fun toString(): String =
            Locale(countryCode).let { it.getDisplayLanguage(it) }.replaceFirstChar { it.uppercase() }
    }
}
