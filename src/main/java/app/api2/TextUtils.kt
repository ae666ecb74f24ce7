/*
 * String and JSON helpers: input-matching patterns, a SHA-256 hex digest, a local timestamp and
 * JSON string reads that fall back to a default.
 */
package app.api2

import util.MessageBuilder
import org.json.JSONObject
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

val emailPattern: Pattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")
val namePattern: Pattern = Pattern.compile("^[a-zA-Z\\W\\d_]+$")


@Throws(NoSuchAlgorithmException::class)
fun String.sha256Hex(): String {
    val digest = MessageDigest.getInstance("SHA-256")
    val bytes = this.toByteArray(Charsets.UTF_8)
    // Each byte becomes two lowercase hex digits, so the result is always 64 characters long; for
    // example, byte -1 formats as ff.
    val hex = digest.digest(bytes).fold("") { str, byte -> MessageBuilder.create(str).append("%02x".format(byte)).toString() }

    return hex
}

fun currentDateTime(): String {
    val currentLocalTime = System.currentTimeMillis()
    val date = Date(currentLocalTime)
    // Uses the device's default locale and time zone, with a 24-hour clock.
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    val today = sdf.format(date)

    return today
}

fun JSONObject.optStringOr(name: String, def: String): String {
    // A missing key makes getString throw, and any exception here returns def instead.
    try {
        return this.getString(name)
    } catch (_: Exception) {}
    return def
}

fun JSONObject.optUrl(): String {
    return optStringOr("url", "")
}
