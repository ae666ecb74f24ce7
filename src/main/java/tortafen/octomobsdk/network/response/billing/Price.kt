/*
 * Gson-mapped price with an image string, a Double amount and a currency string, each null when
 * missing.
 */
package tortafen.octomobsdk.network.response.billing

import com.google.gson.annotations.SerializedName

data class Price(
    @SerializedName("image") val image: String? = null,
    @SerializedName("amount") var amount: Double? = null,
    @SerializedName("currency") var currency: String? = null
)
