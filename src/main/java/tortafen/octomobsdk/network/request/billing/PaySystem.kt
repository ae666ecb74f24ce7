/*
 * Payment system details nested in a transaction response. Gson fills the private fields from
 * matching JSON keys, and nothing in this class exposes them.
 */
package tortafen.octomobsdk.network.request.billing

import com.google.gson.annotations.SerializedName

data class PaySystem(
    @SerializedName("showSwitchHint") private val showSwitchHint: Boolean? = null,
    @SerializedName("showPlatboxShutdownHint") private val showPlatboxShutdownHint: Boolean? = null,
    @SerializedName("name") private val name: String? = null,
    @SerializedName("id") private val id: String? = null,
    @SerializedName("switchWidget") private val switchWidget: String? = null
)
