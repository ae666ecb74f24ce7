/*
 * Gson body that carries only a locale, built from PrefGame as language_country when the object is
 * created.
 */
package tortafen.octomobsdk.network.request

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame

internal data class SendLangRequest (
    @SerializedName("locale")
    val locale: String = "${PrefGame.currentLang}_${PrefGame.currentCounty}"
)
