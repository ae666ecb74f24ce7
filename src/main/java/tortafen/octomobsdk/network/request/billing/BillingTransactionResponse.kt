/*
 * Transaction description that Gson reads from a response, with PaySystem and Price as nested
 * objects. All fields are private and nullable, so from outside only the id can be read, through
 * getId.
 */
package tortafen.octomobsdk.network.request.billing

import com.google.gson.annotations.SerializedName

data class BillingTransactionResponse(
    @SerializedName("packId") private val packId: Int? = null,
    @SerializedName("isSubscription") private val isSubscription: Boolean? = null,
    @SerializedName("paySystem") private val paySystem: PaySystem? = null,
    @SerializedName("price") private val price: Price? = null,
    @SerializedName("imageUrl") private val imageUrl: Any? = null,
    @SerializedName("description") private val description: String? = null,
    @SerializedName("id") private val id: Long? = null,
    @SerializedName("platformId") private val platformId: String? = null,
    @SerializedName("locale") private val locale: String? = null,
    @SerializedName("paymentPlatformId") private val paymentPlatformId: String? = null
) {
    /**
     * Returns null when the response JSON had no id field, so callers must handle that case.
     */
    fun getId(): Long? {
        return id
    }
}
