/*
 * Request body for opening a billing session. The user and server ids default to the PrefSession
 * values read when each instance is built, and options is left out unless given.
 */
package tortafen.octomobsdk.network.request.billing

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefSession

data class BillingSessionRequest(
    @SerializedName("gameUserId") private val gameUserId: Long = PrefSession.gameUserId,
    @SerializedName("gameServerId") private val gameServerId: Long = PrefSession.gameServerId,
    @SerializedName("options") private var options: BillingOptions? = null
)
