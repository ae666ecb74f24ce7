/*
 * Gson-mapped selected pack: an integer id defaulting to 0 and an untyped extra value.
 */
package tortafen.octomobsdk.network.response.billing

import com.google.gson.annotations.SerializedName

data class SelectedPack(
    @SerializedName("id") var id: Int = 0,
    @SerializedName("extra") var extra: Any? = null
)
