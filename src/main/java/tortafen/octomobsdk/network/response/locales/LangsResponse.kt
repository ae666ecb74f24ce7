/*
 * Gson model of a language reply, whose applyToPrefs copies its links and language settings into
 * PrefGame.
 */
package tortafen.octomobsdk.network.response.locales

import com.google.gson.annotations.SerializedName
import java.util.Locale
import tortafen.octomobsdk.shared.PrefGame

data class LangsResponse(

	@field:SerializedName("urls")
	val urls: Urls? = null,

	@field:SerializedName("available_langs")
	val availableLangs: List<String>? = null,

	@field:SerializedName("detected_lang")
	val detectedLang: String? = null

) {
    /** Stores the received URLs and language settings in the game preferences. */
    fun applyToPrefs() {
        PrefGame.run {
            // A missing urls or community object stores null here rather than keeping the old
            // value.
            communityURL = urls?.community?.url
            supportURL = urls?.support?.url
            // Falls back to the device locale's language code, such as "en", when no detected_lang
            // was sent.
            currentLang = detectedLang ?: Locale.getDefault().language
            // Adds to supportedLangs without clearing it first; a null list adds nothing.
            supportedLangs.addAll(availableLangs.orEmpty())
        }
    }
}
