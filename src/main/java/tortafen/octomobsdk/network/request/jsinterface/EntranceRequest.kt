/*
 * Request body with an optional nickname, serialized under "nickname".
 */
package tortafen.octomobsdk.network.request.jsinterface

import com.google.gson.annotations.SerializedName

data class EntranceRequest(
    @SerializedName("nickname") val nickname: String? = null,
)
