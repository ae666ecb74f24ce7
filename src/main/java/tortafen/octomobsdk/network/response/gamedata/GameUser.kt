/*
 * Gson-mapped game user; GameDataResponse.save passes guid to the auth success callback, 0 if
 * absent.
 */
package tortafen.octomobsdk.network.response.gamedata

import com.google.gson.annotations.SerializedName

data class GameUser(
    @SerializedName("guid") var guid: Long = 0,
    @SerializedName("id") var id: Long = 0
)
