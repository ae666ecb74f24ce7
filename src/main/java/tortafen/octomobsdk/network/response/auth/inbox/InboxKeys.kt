/*
 * Gson model for an inbox url that stays null when the JSON omits it.
 */
package tortafen.octomobsdk.network.response.auth.inbox

import com.google.gson.annotations.SerializedName

internal data class InboxKeys(
    @SerializedName(value = "url")
    val url: String? = null
)
