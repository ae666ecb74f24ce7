/*
 * Starts the analytics libraries whose keys PrefUser holds and sends sign-in profiles to the
 * server's collector. initAnalytics skips each library whose key is blank or missing, sets the
 * ready flag, then releases the events stored before it ran; pubEvent passes each event on to
 * sendAnalyticEvent. logRegister gathers the social profile, the device and the user into one
 * request, serialises it with Gson and sends it Base64-encoded.
 */
package tortafen.octomobsdk.features.analytics

import android.app.Application
import android.os.Build
import android.util.Base64
import app.api.TortaFenApi
import app.api2.launchRequest
import com.amplitude.api.Amplitude
import com.appsflyer.AppsFlyerLib
import com.devtodev.core.DevToDev
import com.facebook.FacebookSdk
import com.google.gson.Gson
import com.my.tracker.MyTracker
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import io.appmetrica.analytics.ValidationException
import login.LoginResult
import tortafen.octomobsdk.events.releaseStoredAnalyticData
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.analytics.entities.AnalyticsRegisterRequest
import tortafen.octomobsdk.features.analytics.entities.AnalyticsRegisterData
import tortafen.octomobsdk.features.analytics.entities.Device
import tortafen.octomobsdk.features.analytics.entities.Social
import tortafen.octomobsdk.features.analytics.entities.User
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefUser

/**
 * The analytics SDKs of the game, started from the keys the server sends. Events published before
 * initAnalytics are queued by EventsHelper and sent once it has run.
 */
class Analytic(val application: Application) {
	/**
	 * Set only by initAnalytics, and never cleared.
	 */
	private var ready = false

	fun isAnalyticReady() = ready

	/** Starts every SDK whose key is stored, then sends what was queued meanwhile. */
	fun initAnalytics() {
		PrefUser.amplitudeKey?.takeIf { it.isNotBlank() }?.let {
			Amplitude.getInstance().initialize(application, it).enableForegroundTracking(application)
		}
		PrefUser.appsflyerToken?.takeIf { it.isNotBlank() }?.let {
			// The host is set before init and start so that both use it.
			AppsFlyerLib.getInstance().setHost("", PrefUser.appsflyerHost)
			AppsFlyerLib.getInstance().init(it, null, application)
			AppsFlyerLib.getInstance().start(application)
		}
		// The isInitialized check keeps a Facebook SDK already started elsewhere in the app from
		// being set up again with this key.
		PrefUser.facebookKey?.takeIf { it.isNotBlank() && !FacebookSdk.isInitialized() }?.let {
			FacebookSdk.setApplicationId(it)
			@Suppress("DEPRECATION")
			FacebookSdk.sdkInitialize(application)
		}
		PrefUser.myTrackerToken?.takeIf { it.isNotBlank() }?.let { MyTracker.initTracker(it, application) }
		val devToDevId = PrefUser.devToDevAppID
		val devToDevSecret = PrefUser.devToDevSecretKey
		// DevToDev needs both the app id and the secret; if either is blank, it is skipped.
		if (!devToDevId.isNullOrBlank() && !devToDevSecret.isNullOrBlank()) DevToDev.init(application, devToDevId, devToDevSecret)
		PrefUser.appMetricaToken?.takeIf { it.isNotBlank() }?.let {
			// A ValidationException from a rejected key is swallowed, so ready is still set and
			// the stored events are still released.
			try {
				AppMetrica.activate(application, AppMetricaConfig.newConfigBuilder(it).build())
			} catch (ex: ValidationException) {
			}
		}
		// Reached whether or not any key was stored.
		ready = true
		releaseStoredAnalyticData()
	}

	fun pubEvent(eventName: String, data: Any? = null) {
		sendAnalyticEvent(eventName, data)
	}

	/** Sends the profile of a social sign-in, with the device and app, to the collector. */
	fun logRegister(loginResult: LoginResult) {
		val social = Social().apply {
			// The null-safe toString calls turn each field into a string; the platform becomes its
			// enum name, e.g. "HUAWEI".
			setPlatform(loginResult.platform?.toString())
			setId(loginResult.id?.toString())
			setName(loginResult.name?.toString())
			setFirstName(loginResult.firstName?.toString())
			setNickname(loginResult.nickname?.toString())
			setEmail(loginResult.email?.toString())
			setGender(loginResult.gender?.toString())
			setAccessToken(loginResult.accessToken?.toString())
		}
		val device = Device().apply {
			setAndroidSdk(Build.VERSION.SDK_INT)
			setBoardHardware(Build.HARDWARE)
			setIncremental(Build.VERSION.INCREMENTAL)
			setHost(Build.HOST)
			setBrandFromBuild()
			setManufactureFromBuild()
			setModelFromBuild()
			setFingerprintFromBuild()
			// The id is whatever PrefAnalytics.AppsFlyerUID holds.
			setId(PrefAnalytics.AppsFlyerUID)
			val metrics = application.resources.displayMetrics
			// Width by height in pixels, e.g. "1080x2340"; the orientation is the Configuration
			// constant.
			setScreenRes("${metrics.widthPixels}x${metrics.heightPixels}")
			setScreenOrient(application.resources.configuration.orientation)
		}
		val user = User(userId = PrefUser.internalClientId).apply {
			setBundleId(application.packageName)
			setLang(PrefGame.currentLang)
			setCountry(PrefGame.currentCounty)
			setAdsId(PrefUser.adverstingClientId)
			setPlatformNameToAndroid()
		}
		// The three parts go into one request body with type 1.
		val request = AnalyticsRegisterRequest(type = 1, data = AnalyticsRegisterData(social, device, user))
		// The whole request becomes JSON, then a single Base64 line (NO_WRAP adds no newlines),
		// which is what sendEncodedData receives.
		val encoded = Base64.encodeToString(Gson().toJson(request).toByteArray(), Base64.NO_WRAP)
		// The request goes to the misc host, and its reply is ignored.
		TortaFenApi.updateBaseUrl("https://misc.") { api ->
			api.sendEncodedData(encoded).launchRequest { }
		}
	}
}
