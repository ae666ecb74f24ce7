/*
 * Gson request body with email, password, force and locale. Force defaults to false, and locale is
 * read from PrefGame at construction as language, underscore, country.
 */
package tortafen.octomobsdk.network.request

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame

data class RegisterRequest internal constructor(
    @SerializedName("password")
    val password: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("force")
    val force: Boolean? = false,
    @SerializedName("locale")
    val locale: String? = "${PrefGame.currentLang}_${PrefGame.currentCounty}"

)
