/*
 * Gson model for a body whose "response" field holds one string.
 */
package com.vk.id.test

import com.google.gson.annotations.SerializedName
import com.vk.id.common.InternalVKIDApi

@InternalVKIDApi
internal data class VKIDSilentAuthProvidersResponse(
    @SerializedName("response") val response: String
)
