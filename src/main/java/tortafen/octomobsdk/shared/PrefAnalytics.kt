/*
 * Persists analytics identifiers, launch flags and purchase-tracking sets through Kotpref, so the
 * values survive app restarts.
 */
package tortafen.octomobsdk.shared

import com.appsflyer.AppsFlyerLib
import com.chibatching.kotpref.KotprefModel
import com.my.tracker.MyTracker
import java.util.UUID

object PrefAnalytics : KotprefModel() {
    /**
     * The default is built when the object initializes: AppsFlyer id, else
     * PrefUser.internalClientId, else a random UUID.
     */
    var AppsFlyerUID by stringPref(AppsFlyerLib.getInstance().getAppsFlyerUID(context) ?: PrefUser.internalClientId ?: UUID.randomUUID().toString())
    /**
     * The default is MyTracker's configured tracker id, read once when the object initializes.
     */
    var OctoMyTrackerId by stringPref(MyTracker.getTrackerConfig().id)
    var FirebaseAppInstanceId by stringPref()
    var isFirstLaunch by booleanPref(true)
    /**
     * These are read-only references: their contents change through the mutable sets Kotpref
     * returns, and they start empty.
     */
    val trans by stringSetPref()
    val purchasesToConsume by stringSetPref()
    val purchasesToPing by stringSetPref()
    var isKeysEmpty by booleanPref(true)
    var isDM by booleanPref(false)

    /**
     * Null when nothing is stored, unlike the stringPref fields above.
     */
    var appMetricaDeviceIdHash by nullableStringPref()
}
