/*
 * Fans each analytics event out to Firebase, Amplitude, Facebook, AppsFlyer, DevToDev, MyTracker,
 * Mixpanel and AppMetrica, and sends user properties to Amplitude and Mixpanel. While analytics is
 * not ready, calls are buffered in module-level lists, and releaseStoredAnalyticData replays them
 * with properties first. Level-up and nickname-entrance events also trigger server requests, but
 * only when a game user GUID is set. Most per-provider senders key the payload by the event name,
 * and Amplitude and Mixpanel are skipped when their key or token is missing.
 */
package tortafen.octomobsdk.events

import android.os.Bundle
import android.util.Log
import app.api.TortaFenApi
import app.api2.launchRequest
import com.amplitude.api.Amplitude
import com.amplitude.api.Identify
import com.appsflyer.AppsFlyerLib
import com.devtodev.core.DevToDev
import com.devtodev.core.data.metrics.aggregated.events.CustomEventParams
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.my.tracker.MyTracker
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.ValidationException
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.isDebugMode
import tortafen.octomobsdk.network.request.jsinterface.EntranceRequest
import tortafen.octomobsdk.network.request.jsinterface.LevelUpRequest
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import org.json.JSONException
import org.json.JSONObject

const val PROP_REFERER_CLICK = "prop_referer_click"
const val PROP_REFERER_BEGIN = "prop_referer_begin"
const val PROP_REFERER = "referer"

/**
 * sendAnalyticEvent matches these names: level-up and entrance add server calls, and billing
 * purchases are kept out of AppsFlyer.
 */
internal const val GAME_ON_ENTRANCE_WITH_NICKNAME = "game.entrance"
internal const val GAME_LEVEL_UP = "game.levelUp"
internal const val BILLING_PURCHASE = "billing_purchase"
internal const val BILLING_ERROR = "billing_error"
internal const val AUTH_ERROR = "auth_error"

/**
 * Created on the first Facebook event after the SDK is initialized, then reused.
 */
var fbLogger: AppEventsLogger? = null
/**
 * Filled only while analytics is not ready; replayed in insertion order and then emptied.
 */
private val tempProperties = arrayListOf<UserProperty>()
private val tempEvents = arrayListOf<Event>()


/**
 * Each buffered item goes back through the normal public sender, so it reaches every provider just
 * like a live call.
 */
fun releaseStoredAnalyticData() {
    releaseTempProperties()
    releaseTempEvents()
}

private fun releaseTempEvents() {
    tempEvents.forEach {
        sendAnalyticEvent(it.eventName, it.data)
    }
    tempEvents.clear()
}

private fun releaseTempProperties() {
    tempProperties.forEach {
        setAnalyticUserProperty(it.property, it.value)
    }
    tempProperties.clear()
}

private fun sendAmplitudeEvent(eventName: String, data: Any? = null) {
    val json = JSONObject()

    try {
        // A JSONException is swallowed here, so the event is then logged with an empty object.
        json.put(eventName, data)
    } catch (e: JSONException) {
    }

    if (PrefUser.amplitudeKey != null)
        Amplitude.getInstance().logEvent(eventName, json)
}


private fun sendAmplitudeUserProperties(propName: String, value: Any? = null) {
    // The property is sent twice, once as an Identify set operation and once through
    // setUserProperties; a failed JSON build still sends the empty object.
    if (PrefUser.amplitudeKey != null) {
        val identify = Identify().set(propName, value)
        Amplitude.getInstance().identify(identify, true)

        val json = JSONObject()
        try {
            json.put(propName, value)
        }
        catch (ex : JSONException) {
            ex.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(json)
    }
}

internal fun sendAnalyticEvent(eventName: String, data: Any? = null) {

    // Events are queued until analytics is ready and flushed by releaseStoredAnalyticData()
    if (!TortaFen.getInstance().analytic.isAnalyticReady()) {
        tempEvents.add(Event(eventName, data))
        return
    }

    sendFireBaseEvent(eventName, data)
    sendAmplitudeEvent(eventName, data)
    sendFacebookEvent(eventName, data)
    sendAppsflyerEvent(eventName, data)
    sendDevToDevEvent(eventName, data)
    sendMyTrackerEvent(eventName, data)
    sendMixpanelEvent(eventName, data)
    sendAppMetricaEvent(eventName, data)

    // The level is taken as is from an Int and parsed from a String, and any other type gives -1;
    // for example "12" gives 12 and "abc" gives -1.
    if (eventName == GAME_LEVEL_UP) {
        val level = when (data) {
            is Int -> data
            is String -> {
                try {
                    data.toInt()
                }
                catch (ex : Exception) { -1 }
            }
            else -> -1
        }
        // The server call needs a level of at least 0 and a positive GUID, while the user property
        // and DevToDev below still receive -1.
        if (level >= 0 && PrefSession.gameUserGUID > 0) {
            TortaFenApi.updateBaseUrl("https://core.") {
                // The empty launchRequest callback ignores the server's response.
                it.sendLevelUp(PrefGame.getStoreName(), PrefSession.gameUserGUID.toString(), PrefSession.gameSessionKey ?: "", LevelUpRequest(level)).launchRequest {

                }
            }
        }

        // This gets the raw data, not the parsed level.
        setAnalyticUserProperty(eventName, data)

        DevToDev.setCurrentLevel(level)
        DevToDev.levelUp(level)
    } else if (eventName == GAME_ON_ENTRANCE_WITH_NICKNAME && data is String) {
        // The nickname is saved locally and sent only when a game user GUID exists; otherwise the
        // event goes only to the providers above.
        if (PrefSession.gameUserGUID > 0) {
            PrefUser.userNikName = data
            TortaFenApi.updateBaseUrl("https://core.") {
                it.updateNickname(PrefGame.getStoreName(), PrefSession.gameUserGUID.toString(), EntranceRequest(data)).launchRequest {

                }
            }
        }
    }

    if (TortaFen.getInstance().isDebugMode())
        Log.d("TortaFen.Analytic", "Sending event $eventName")
}

private fun sendAppsflyerEvent(eventName: String, data: Any? = null) {
    // Billing purchases are not forwarded to AppsFlyer.
    if (eventName == BILLING_PURCHASE) return

    AppsFlyerLib.getInstance().logEvent(
        TortaFen.getInstance().application,
        eventName,
        mapOf(eventName to data)
    )
}

private fun sendDevToDevEvent(eventName: String, data: Any? = null) {
    val params = CustomEventParams()
    // A Boolean becomes 1 or 0; null and other types leave params empty, and the event is still
    // sent.
    when (data) {
        is String -> params.putString(eventName, data)
        is Int -> params.putInteger(eventName, data)
        is Long -> params.putLong(eventName, data)
        is Boolean -> params.putInteger(eventName, if (data) 1 else 0)
        is Double -> params.putDouble(eventName, data)
        is Float -> params.putFloat(eventName, data)
    }
    DevToDev.customEvent(eventName, params)
}

private fun sendFacebookEvent(eventName: String, data: Any? = null) {
    if (!FacebookSdk.isInitialized()) return

    if (fbLogger == null) {
        fbLogger = AppEventsLogger.newLogger(TortaFen.getInstance().application)
    }
    // A level-up is logged as an achieved-level event only when the data is an Int, so a String
    // level is dropped for Facebook; other events are logged by name without data.
    if (eventName == GAME_LEVEL_UP) {
        if (data is Int) {
            val bundle = Bundle()
            bundle.putString(AppEventsConstants.EVENT_PARAM_LEVEL, data.toString())
            fbLogger?.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, bundle)
        }
    } else {
        fbLogger?.logEvent(eventName)
    }
}

private fun sendFireBaseEvent(eventName: String, data: Any? = null) {
    val bundle = Bundle()
    // It uses the same type mapping as DevToDev except that a Boolean stays a Boolean; unsupported
    // types give an empty bundle.
    when (data) {
        is String -> bundle.putString(eventName, data)
        is Int -> bundle.putInt(eventName, data)
        is Long -> bundle.putLong(eventName, data)
        is Boolean -> bundle.putBoolean(eventName, data)
        is Double -> bundle.putDouble(eventName, data)
        is Float -> bundle.putFloat(eventName, data)
    }
    // The event is logged only if a FirebaseApp is initialized, using the SDK's activity as
    // context.
    if (FirebaseApp.getApps(TortaFen.getInstance().activity).isNotEmpty()) {
        FirebaseAnalytics.getInstance(TortaFen.getInstance().activity).logEvent(eventName, bundle)
    }
}

private fun sendMixpanelEvent(
    eventName: String,
    data: Any? = null
) {
    if (PrefUser.mixpanelToken.isNullOrBlank()) return

    val mixpanel = MixpanelAPI.getInstance(
        TortaFen.getInstance().application,
        PrefUser.mixpanelToken,
        true
    )

    val props = JSONObject()
    // The data is stringified, so a null payload is sent as "null".
    props.put("data", data.toString())

    mixpanel.track(eventName, props)
}

private fun sendMixpanelUserProps(propertyName: String, propertyValue: Any? = null) {
    if (PrefUser.mixpanelToken.isNullOrBlank()) return

    val mixpanel = MixpanelAPI.getInstance(
        TortaFen.getInstance().application,
        PrefUser.mixpanelToken,
        true
    )

    val props = JSONObject()
    // The value is registered as a super property under the fixed key "data".
    props.put("data", propertyValue.toString())

    mixpanel.registerSuperProperties(props)
}

private fun sendMyTrackerEvent(eventName: String, data: Any? = null) {
    // The payload is stringified under the single key "param", so null becomes "null".
    MyTracker.trackEvent(eventName, hashMapOf("param" to data.toString()))
}

fun setAnalyticUserProperty(property: String, value: Any? = null) {
    // When analytics is not ready, the property is queued for releaseStoredAnalyticData.
    if (!TortaFen.getInstance().analytic.isAnalyticReady()) {
        tempProperties.add(UserProperty(property, value))
        return
    }

    sendAmplitudeUserProperties(property, value)
    sendMixpanelUserProps(property, value)

    if (TortaFen.getInstance().isDebugMode()) {
        Log.d("TortaFen.Analytic", "Sending user property $property")
    }
}

internal fun sendAppMetricaEvent(eventName: String, data: Any?) {
    // A ValidationException is swallowed, so the event is silently dropped for AppMetrica only.
    try {
        AppMetrica.reportEvent(eventName, mapOf(eventName to data))
    }
    catch (ex : ValidationException) {

    }
}
