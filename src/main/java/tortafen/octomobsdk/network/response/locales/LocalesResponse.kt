/*
 * Gson model mapping eight two-letter language keys to nullable strings, one property each. Any
 * key missing from the JSON leaves its property null, and Gson skips keys outside these eight.
 */
package tortafen.octomobsdk.network.response.locales

import com.google.gson.annotations.SerializedName

data class LocalesResponse(

    @field:SerializedName("cs")
    val czech: String? = null,

    @field:SerializedName("de")
    val german: String? = null,

    @field:SerializedName("ru")
    val russian: String? = null,

    @field:SerializedName("it")
    val italian: String? = null,

    @field:SerializedName("fr")
    val french: String? = null,

    @field:SerializedName("pl")
    val polish: String? = null,

    @field:SerializedName("ro")
    val romanian: String? = null,

    @field:SerializedName("es")
    val spanish: String? = null
)
