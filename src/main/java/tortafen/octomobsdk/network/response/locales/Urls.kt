/*
 * Gson model whose capitalised keys, Support and Community, each wrap one url string.
 */
package tortafen.octomobsdk.network.response.locales

import com.google.gson.annotations.SerializedName

data class Urls(

    @field:SerializedName("Support")
    val support: Support? = null,

    @field:SerializedName("Community")
    val community: Community? = null
)
