/*
 * Drives the SDK end to end through ExampleHost. Each test starts GameServer and the SDK with
 * startSdk, builds host activities, and calls settle() so that HTTP replies and main-looper work
 * finish. The tests then assert on server.calls, the Pref objects and the recording fields of the
 * analytics and messaging classes. guestHost turns on auto-guest so that a guest user exists once
 * the host is set up. The push tests write a token into Firebase Messaging's private token store
 * by reflection before calling onNewToken.
 */
package tortafen.octomobsdk

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import com.devtodev.core.DevToDev
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.my.tracker.MyTracker
import example.ExampleHost
import example.ExampleHostRun.Companion.settle
import example.ExampleHostRun.Companion.startSdk
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import tortafen.octomobsdk.events.releaseStoredAnalyticData
import tortafen.octomobsdk.events.setAnalyticUserProperty
import tortafen.octomobsdk.features.notifications.OctoFirebaseMessagingService
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefInbox
import tortafen.octomobsdk.shared.PrefUser
import tortafen.stub.GameServer
import java.time.Duration

/** Analytics, push and inbox, from the example host against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsPushInboxTest {
	/**
	 * The secret matches the one guestHost passes to startSdk.
	 */
	private val server = GameServer("secret-1")

	/**
	 * The server is stopped after every test; startSdk starts it again for the next one.
	 */
	@After
	fun stop() = server.stop()

	/** Starts the SDK with auto-guest on; [before] runs once the server is up, before the host registers. */
	private fun guestHost(before: () -> Unit = {}): ActivityController<ExampleHost> {
		// This is set before startSdk, so the server already offers it when the SDK starts and the
		// host registers.
		server.keys["isAutoGuestAllowed"] = true
		startSdk(server, "secret-1")
		// Runs after the SDK starts but before the activity exists, so tests can change server
		// keys or record events before registration.
		before()
		// Settling after setup lets the guest sign-in requests finish before the test continues.
		return Robolectric.buildActivity(ExampleHost::class.java).setup().also { settle() }
	}

	@Test
	fun events_wait_for_analytics_then_reach_each_sdk_and_level_and_nickname_reach_the_server() {
		server.keys += mapOf("myTrackerTokenSDK" to "mt-key", "appMetricaToken" to "00000000-0000-4000-8000-000000000001",
			"devToDevAppID" to "d2d-app", "devToDevSecretKey" to "d2d-secret", "amplitudeToken" to "amp-key", "mixpanelToken" to "mp-token")
		guestHost {
			MyTracker.events.clear()
			DevToDev.reports.clear()
			TortaFen.getInstance().analytic.pubEvent("tutorial.start")
			TortaFen.getInstance().analytic.pubEvent("tutorial.done", "step-3")
			setAnalyticUserProperty("vip", true)
			// The events were published before the host registered, and none has reached MyTracker
			// yet, so they are being held.
			assertTrue(MyTracker.events.isEmpty())
		}
		// sent once analytics started from the keys, in order, and only once
		releaseStoredAnalyticData()
		val sent = MyTracker.events.filter { it.key.startsWith("tutorial.") }
		assertEquals(listOf("tutorial.start", "tutorial.done"), sent.map { it.key })
		// The second argument of pubEvent arrives under the key "param".
		assertEquals("step-3", sent[1].value["param"])
		assertTrue(DevToDev.reports.any { it.startsWith("event:tutorial.done") })
		val mixpanel = MixpanelAPI.getInstance(RuntimeEnvironment.getApplication(), "mp-token", true)
		// The boolean user property set earlier shows up as the super property "data" with the
		// string value "true".
		assertEquals("true", mixpanel.superProperties.optString("data"))
		// the game's page reports level and nickname
		JavaScriptInterface().onGameLevelUp(12)
		JavaScriptInterface().onGameEntrance("Hero")
		settle()
		// Level and nickname both go to the signed-in guest's user path on the server.
		assertTrue(server.calls.any { it.endsWith("/game-users/5001/level") })
		assertTrue(server.calls.any { it.endsWith("/game-users/5001/nickname") })
		assertEquals("Hero", PrefUser.userNikName)
		assertEquals(12, DevToDev.currentLevel)
		// a failed instance id lookup keeps the stored id
		PrefAnalytics.FirebaseAppInstanceId = "id-1"
		// Tasks.forException gives an already-failed task, and the stored id is left unchanged.
		saveAppInstanceId(Tasks.forException(Exception("offline")))
		assertEquals("id-1", PrefAnalytics.FirebaseAppInstanceId)
	}

	@Test
	fun only_a_whole_level_reaches_the_server_and_others_reach_devtodev_as_minus_one() {
		guestHost()
		val analytic = TortaFen.getInstance().analytic
		// The string "7" counts as a whole level: it makes one server call and sets DevToDev's
		// level to 7.
		analytic.pubEvent("game.levelUp", "7")
		settle()
		assertEquals(1, server.calls.count { it.endsWith("/level") })
		assertEquals(7, DevToDev.currentLevel)
		// Neither "seven" nor 7.5 adds a server call; each sets DevToDev's level to -1.
		analytic.pubEvent("game.levelUp", "seven")
		analytic.pubEvent("game.levelUp", 7.5)
		settle()
		assertEquals(1, server.calls.count { it.endsWith("/level") })
		assertEquals(-1, DevToDev.currentLevel)
	}

	/**
	 * Robolectric has no Google services to hand out a token: this puts it where Firebase keeps the
	 * token Google gave the device (its token store), as Firebase does before it calls onNewToken.
	 */
	private fun deviceGetsToken(token: String) {
		// This fails fast if the SDK has not set up a Firebase app.
		val app = TortaFen.getInstance().firebaseApp!!
		val context = RuntimeEnvironment.getApplication()
		// Reflection reads FirebaseMessaging's static "store" field and then the SharedPreferences
		// inside it.
		val store = FirebaseMessaging::class.java.getDeclaredField("store").apply { isAccessible = true }.get(null)
		val prefs = store.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(store) as SharedPreferences
		val version = context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
		// The entry carries the current versionCode and time, in the key and JSON shape the token
		// store reads back.
		prefs.edit().putString("${app.persistenceKey}|T|1234567890|*", JSONObject(mapOf("token" to token,
			"appVersion" to version, "timestamp" to System.currentTimeMillis())).toString()).commit()
		// Calling onNewToken on a fresh service instance triggers the SDK's push_token upload;
		// settle lets that request finish.
		Robolectric.setupService(OctoFirebaseMessagingService::class.java).onNewToken(token)
		settle()
	}

	@Test
	fun a_push_token_is_sent_when_token_or_user_changed_and_a_message_makes_a_notification() {
		guestHost()
		// A lambda, so each call counts the calls made so far.
		val pushCalls = { server.calls.count { it.endsWith("/push_token") } }
		deviceGetsToken("token-1")
		assertEquals(1, pushCalls())
		// The same token for the same user sends nothing new.
		deviceGetsToken("token-1")
		assertEquals(1, pushCalls())
		// another user (a new guest after logout) gets the same token sent again
		TortaFen.getInstance().auth.logout()
		settle()
		deviceGetsToken("token-1")
		assertEquals(2, pushCalls())
		deviceGetsToken("token-2")
		assertEquals(3, pushCalls())

		val message = RemoteMessage(Bundle().apply {
			// These gcm.n.* keys are how RemoteMessage carries a notification with its title and
			// body.
			putString("gcm.n.e", "1")
			putString("gcm.n.title", "Gift")
			putString("gcm.n.body", "Your daily gift is ready")
		})
		Robolectric.setupService(OctoFirebaseMessagingService::class.java).onMessageReceived(message)
		val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		// single() fails if there is no notification or more than one.
		val shown = shadowOf(manager).allNotifications.single()
		assertEquals("Gift", shadowOf(shown).contentTitle)
		assertEquals("Your daily gift is ready", shadowOf(shown).contentText)
	}

	@Test
	fun the_inbox_connects_while_the_host_is_started_keeps_the_unread_count_and_shows_its_page() {
		// The unread count and page are set before any host starts.
		server.inboxUnread = 2
		server.inboxPage = mapOf("url" to "https://misc.tortafen.test/inbox?id=1", "type" to 200)
		val first = guestHost {
			server.keys["inbox"] = mapOf("url" to server.inboxUrl)
			// This adds show_floating_button to the existing actions_menu map; the cast needs that
			// key to already hold a map.
			server.keys["actions_menu"] = (server.keys["actions_menu"] as Map<*, *>) + ("show_floating_button" to true)
		}
		assertEquals(2, PrefInbox.inboxUnreadCount)
		// The Inbox fragment is expected only after the main looper has run 3 s of posted work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
		assertNotNull(first.get().supportFragmentManager.findFragmentByTag("Inbox"))
		// a next screen of the game shows the menu button; its badge follows what the server publishes
		val second = Robolectric.buildActivity(ExampleHost::class.java).setup()
		// The return value counts receivers: 1 while the latest host is started and 0 once it
		// stops, even though the first host is never stopped.
		assertEquals(1, server.publishInbox(5))
		settle()
		assertEquals(5, PrefInbox.inboxUnreadCount)
		// The menu button's badge shows the newly published count.
		assertEquals("5", second.get().findViewById<TextView>(R.id.tvUnreadCount).text.toString())
		// stopped: disconnected; started again: connected again
		second.pause().stop()
		settle()
		assertEquals(0, server.publishInbox(6))
		second.start()
		settle()
		// Starting the host again reconnects the inbox, so the next publish reaches one receiver.
		assertEquals(1, server.publishInbox(7))
	}
}
