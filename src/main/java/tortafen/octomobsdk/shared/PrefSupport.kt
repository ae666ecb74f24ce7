/*
 * Keeps support-desk settings, the last push token sent with its user GUID, a payment fallback
 * URL, pre-order popup URLs and display flags as persisted Kotpref preferences.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel

object PrefSupport : KotprefModel() {
    var zendeskUrl: String? by nullableStringPref()
    var zendeskClientId: String? by nullableStringPref()
    var zendeskAppId: String? by nullableStringPref()
    val zendeskReqsIDsWithSysComment by stringSetPref(setOf())

    var lastSendedPushToken:String? by nullableStringPref()
    /**
     * Paired with lastSendedPushToken above; 0 means no user has been recorded.
     */
    var lastSendedPushTokenUserGUID:Long by longPref(0)

    var payErrorFallbackUrl: String? by nullableStringPref()
    /**
     * Declared val, so its contents change through the set itself rather than by reassignment.
     */
    val preOrderPopupUrls: MutableSet<String> by stringSetPref(setOf())

    var showProceedButton by booleanPref(true)

    var isFuckGpFullScreen by booleanPref(false)
}
