/*
 * Persists a locales string and its last-modified timestamp through Kotpref.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object PrefLocales : KotprefModel() {
    var localesMap by stringPref("")
    var lastModifiedSince by stringPref("Wed, 21 Oct 2015 07:28:00 GMT")
    /**
     * A plain field, not persisted, that formats in GMT using US day and month names.
     */
    var gmtDateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }
}
