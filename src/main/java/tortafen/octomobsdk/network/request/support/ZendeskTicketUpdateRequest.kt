/*
 * Request body naming a ticket by id, with an optional comment under "comment".
 */
package tortafen.octomobsdk.network.request.support

import com.google.gson.annotations.SerializedName

internal data class ZendeskTicketUpdateRequest(
        @SerializedName("id") var id: String,
        @SerializedName("comment") var comment: String? = null
)
