/*
 * Persists the unread inbox count, starting at 0, and the inbox URL.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel

object PrefInbox : KotprefModel() {
    var inboxUnreadCount by intPref(0)
    var inboxURL by nullableStringPref(null)
}
