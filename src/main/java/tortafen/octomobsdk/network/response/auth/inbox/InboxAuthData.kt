/*
 * Gson model for an inbox token that stays null when the JSON omits it.
 */
package tortafen.octomobsdk.network.response.auth.inbox

import com.google.gson.annotations.SerializedName

internal data class InboxAuthData(
    @SerializedName(value = "token")
    val token: String? = null
)
