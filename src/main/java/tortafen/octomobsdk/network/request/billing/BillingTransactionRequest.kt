/*
 * Gson request body that names a pack by its id, with a test flag that defaults to false.
 */
package tortafen.octomobsdk.network.request.billing

import com.google.gson.annotations.SerializedName

data class BillingTransactionRequest(
    @SerializedName("packId") private var packId: Int? = null,
    @SerializedName("test") private var test: Boolean = false
)
