package tortafen.octomobsdk.network.request.jsinterface

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefSession

/**
 * serverId defaults to the stored PrefSession.gameServerId, read when the request is built, not
 * later.
 */
data class LevelUpRequest(
    @SerializedName("level") val level: Int? = null,
    @SerializedName("serverId") val serverId: Long? = PrefSession.gameServerId
)
