/*
 * Options block for a billing session request, serialized by Gson; the sku field is sent under the
 * JSON key externalPackId.
 */
package tortafen.octomobsdk.network.request.billing

import com.google.gson.annotations.SerializedName

data class BillingOptions(
    @SerializedName("transit") private var transit: Any? = null,
    @SerializedName("externalPackId") private var sku: String? = null
)
