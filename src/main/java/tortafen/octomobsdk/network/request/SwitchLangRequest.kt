/*
 * Gson body that sends one required lang value under the key "lang".
 */
package tortafen.octomobsdk.network.request

import com.google.gson.annotations.SerializedName

internal data class SwitchLangRequest(
    @SerializedName("lang")
    val lang: String
)
