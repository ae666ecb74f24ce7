/*
 * Gson model for a JSON object holding one optional url string.
 */
package tortafen.octomobsdk.network.response.locales

import com.google.gson.annotations.SerializedName

data class Community(

	@field:SerializedName("url")
	val url: String? = null
)
