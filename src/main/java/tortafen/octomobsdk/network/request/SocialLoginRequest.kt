/*
 * Gson body with external ID, access token, API version, force and locale. The first four are
 * mutable, while locale is fixed at construction from PrefGame as language_country.
 */
package tortafen.octomobsdk.network.request

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame

data class SocialLoginRequest internal constructor(
    @SerializedName("external_id")
    var externalId: String? = null,
    @SerializedName("access_token")
    var accessToken: String? = null,
    @SerializedName("api_version")
    var apiVersion: String? = null,
    @SerializedName("force")
    var force: Boolean? = false,
    @SerializedName("locale")
    val locale: String? = "${PrefGame.currentLang}_${PrefGame.currentCounty}"
)
