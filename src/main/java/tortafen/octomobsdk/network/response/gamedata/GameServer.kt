/*
 * Gson-mapped game server; GameDataResponse.save needs a non-blank externalId to report auth
 * success.
 */
package tortafen.octomobsdk.network.response.gamedata

import com.google.gson.annotations.SerializedName

data class GameServer(
    @SerializedName("external_id") var externalId: String? = null,
    @SerializedName("id") var id: Long = 0
)
