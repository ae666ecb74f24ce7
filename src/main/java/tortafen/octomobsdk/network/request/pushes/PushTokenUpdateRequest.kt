package tortafen.octomobsdk.network.request.pushes

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefSession

/**
 * Token is private, so it can only be set at construction; Gson still serializes it.
 */
internal data class PushTokenUpdateRequest(
    // Only a positive stored user id is sent; otherwise the field is left null
    @SerializedName("game_user_id") var gameUserId:Long? =
        if(PrefSession.gameUserId > 0) PrefSession.gameUserId else null,
    @SerializedName("provider") var provider: String = "firebase",
    @SerializedName("token") private var token: String
)
