package tortafen.octomobsdk.network.request.billing

import com.google.gson.annotations.SerializedName

/**
 * Body of the purchase ping: the store's purchase token and the server transaction it pays.
 */
data class BillingPingVerificationRequest(
    @SerializedName("purchaseToken") private val purchaseToken: String,
    @SerializedName("transactionId") private val transactionId: Long
)
