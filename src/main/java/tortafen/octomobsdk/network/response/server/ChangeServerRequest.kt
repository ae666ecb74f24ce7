/*
 * Request body naming a server by numeric id, which defaults to 0 when unset.
 */
package tortafen.octomobsdk.network.response.server

import com.google.gson.annotations.SerializedName

data class ChangeServerRequest(
    @SerializedName("serverId")
    var serverId: Int = 0
)
