/*
 * Gson-mapped billing session holding an id, html text and the selected pack.
 */
package tortafen.octomobsdk.network.response.billing

import com.google.gson.annotations.SerializedName

data class BillingSessionResponse(
    @SerializedName("id") var id: String? = null,
    @SerializedName("html") var html: String? = null,
    @SerializedName("selectedPack") var selectedPack: SelectedPack? = null
)
