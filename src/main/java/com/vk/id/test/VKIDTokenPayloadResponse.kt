/*
 * Gson model of a token payload that maps snake_case JSON keys to camelCase properties.
 */
package com.vk.id.test

import com.google.gson.annotations.SerializedName
import com.vk.id.common.InternalVKIDApi

@InternalVKIDApi
internal data class VKIDTokenPayloadResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("expires_in") val expiresIn: Long,
    @SerializedName("user_id") val userId: Long,
    @SerializedName("email") val email: String,
    @SerializedName("phone") val phone: String,
    @SerializedName("phone_access_key") val phoneAccessKey: String
)
