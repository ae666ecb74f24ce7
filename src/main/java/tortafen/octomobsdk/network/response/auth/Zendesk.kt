/*
 * Holds Zendesk support settings parsed by Gson, and saveToPrefs assigns each of the three values
 * to PrefSupport, passing nulls as they are.
 */
package tortafen.octomobsdk.network.response.auth

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefSupport

internal data class Zendesk(

    @SerializedName(value = "zendeskUrl")
    val zendeskUrl: String? = null,

    @SerializedName(value = "clientId")
    val clientId: String? = null,

    @SerializedName(value = "appId")
    val appId: String? = null

) {

    fun saveToPrefs() {

        PrefSupport.zendeskUrl      = zendeskUrl
        PrefSupport.zendeskClientId = clientId
        PrefSupport.zendeskAppId    = appId

    }
}
