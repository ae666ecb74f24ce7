/*
 * Price nested in a transaction response, with amount as a Double and currency as an Int.
 */
package tortafen.octomobsdk.network.request.billing

import com.google.gson.annotations.SerializedName

data class Price(
    @SerializedName("amount") private val amount: Double? = null,
    @SerializedName("currency") private val currency: Int? = null
)
