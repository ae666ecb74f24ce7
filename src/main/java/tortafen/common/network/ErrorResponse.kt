/*
 * Gson-mapped body whose "error" field holds an optional ApiError, or null when absent.
 */
package tortafen.common.network

import com.google.gson.annotations.SerializedName

data class ErrorResponse(
    @SerializedName("error")
    val error: ApiError? = null
)
