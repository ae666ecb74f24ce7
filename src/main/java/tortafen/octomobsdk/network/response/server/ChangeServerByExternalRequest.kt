/*
 * Request body naming a target server by a nullable string id.
 */
package tortafen.octomobsdk.network.response.server

import com.google.gson.annotations.SerializedName

data class ChangeServerByExternalRequest(
    @SerializedName("externalServerId")
    var externalServerId: String? = null
)
