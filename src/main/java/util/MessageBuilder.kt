package util

/** Starts a StringBuilder with the given text. */
object MessageBuilder {
    /**
     * A new builder each call, so callers never share one.
     */
    fun create(text: String): StringBuilder = StringBuilder(text)
}
