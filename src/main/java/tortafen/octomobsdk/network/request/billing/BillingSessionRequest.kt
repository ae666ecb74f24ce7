package tortafen.octomobsdk.network.request.billing

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefSession

/**
 * Default ids are read from PrefSession when the object is built, so construct it after the
 * session is stored.
 */
data class BillingSessionRequest(
    @SerializedName("gameUserId") private val gameUserId: Long = PrefSession.Companion.getGameUserId2(),
    @SerializedName("gameServerId") private val gameServerId: Long = PrefSession.Companion.getGameServerId2(),
    @SerializedName("options") private var options: BillingOptions? = null
)
