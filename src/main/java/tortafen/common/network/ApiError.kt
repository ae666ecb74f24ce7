package tortafen.common.network

import com.google.gson.annotations.SerializedName

/**
 * The "error" object of a server error body, also thrown and reported to the host as a Throwable.
 */
class ApiError(message: String? = null, @SerializedName("code") val code: Int? = null) : Throwable(message) {
    /**
     * A field of its own, so Gson can fill it from the body.
     */
    @SerializedName("message")
    private val text: String? = message

    /**
     * Reads that field and not the constructor argument, so a parsed error body still gives its
     * text.
     */
    override val message: String?
        get() = text

    override fun toString(): String = "ApiError(code=$code, message=$text)"

    companion object {
        /** The server's answer when a social account is already bound to another user. */
        const val USER_MERGE_CONFLICT_CODE = 1230
    }
}
