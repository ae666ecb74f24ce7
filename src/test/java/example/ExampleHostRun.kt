package example

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.provider.Settings
import com.android.billingclient.api.ProxyBillingActivity
import com.android.vending.billing.InAppBillingService
import com.android.vending.billing.PurchaseScreen
import org.robolectric.RuntimeEnvironment
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.vk.id.VKID
import com.huawei.hms.support.account.AccountAuthManager
import com.xiaomi.billingclient.floatview.FloatViewManager
import com.xiaomi.billingclient.impl.BillingClientImpl
import com.xiaomi.mipicks.BillingService
import com.xiaomi.mipicks.PaymentActivity
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import tortafen.octomobsdk.SingletonHolder
import tortafen.octomobsdk.TortaFen
import tortafen.stub.GameServer
import app.api.TortaFenApi
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefInbox
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUI
import tortafen.octomobsdk.shared.PrefUser

/**
 * The start: runs the example host against the stand-in game server and prints what the SDK did.
 * `mvn -B test -Dtest=ExampleHostRun` (see README).
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHostRun {
	private val server = GameServer(SECRET)

	@Before
	fun start() = startSdk(server)

	@After
	fun stop() = server.stop()

	@Test
	fun start_the_sdk() {
		val host = Robolectric.buildActivity(ExampleHost::class.java).setup().get()
		settle()
		println("[server] " + server.calls.joinToString("\n[server] "))
		println("[host] fragments: " + host.supportFragmentManager.fragments.map { it.javaClass.simpleName })
		println("[sdk] keys stored: ${!PrefAnalytics.isKeysEmpty}, login state: ${PrefSession.loginState}")
	}

	companion object {
		const val SECRET = "example-secret"

		/** Starts the server and (again) the SDK: the SDK is a process-wide singleton. */
		fun startSdk(server: GameServer, secret: String = SECRET) {
			val baseUrl = server.start()
			// what a device has: an Android id and the system's HTTP agent
			Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "example-device")
			System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android 15; Robolectric)")
			// a game's manifest carries its Facebook client token
			FacebookSdk.setClientToken("example-client-token")
			// The SDK is a process-wide singleton. Clearing its instance lets init build a new
			// TortaFen with this server's URL and secret.
			val instance = SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }
			val creator = SingletonHolder::class.java.getDeclaredField("creator").apply { isAccessible = true }
			val ctor = TortaFen::class.java.declaredConstructors.first().apply { isAccessible = true }
			instance.set(TortaFen, null)
			// The creator calls TortaFen's first declared constructor with application, secret and
			// base URL.
			creator.set(TortaFen, { a: Application, s: String, u: String -> ctor.newInstance(a, s, u) })
			TortaFen.init(RuntimeEnvironment.getApplication(), secret, baseUrl)
			// the process-wide state an earlier test in this JVM may have left
			listOf(PrefSession, PrefGame, PrefUser, PrefAnalytics, PrefLocales, PrefInbox, PrefSupport, PrefUI).forEach { it.clear() }
			// Refilled because the clear above wiped it.
			PrefGame.gameBundle = RuntimeEnvironment.getApplication().packageName
			// Frees the lock only when no permit is left, so repeated starts never add a second
			// permit.
			if (TortaFenApi.updateLock.availablePermits == 0) TortaFenApi.updateLock.release()
			Auth.refreshing = false
			FirebaseApp.getApps(RuntimeEnvironment.getApplication()).forEach { it.delete() }
			// what a test may have told the sign-in and store stand-ins
			VKID.nextResult = null
			FirebaseAuth.nextUser = null
			AccountAuthManager.nextAccount = null
			IapHelper.payNext = false
			RuStoreBillingClient.payNext = false
			InAppBillingService.payNext = false
			InAppBillingService.owned.clear()
			// the device's Play Store: its billing service, which the Play Billing library binds to
			val app = RuntimeEnvironment.getApplication()
			val store = ComponentName("com.android.vending", InAppBillingService::class.java.name)
			shadowOf(app.packageManager).apply {
				addServiceIfNotPresent(store)
				addIntentFilterForService(store, IntentFilter(InAppBillingService.BIND))
			}
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(InAppBillingService.BIND)
				.setPackage(store.packageName).setComponent(store), store, Robolectric.setupService(InAppBillingService::class.java).onBind(null))
			BillingService.payNext = false
			BillingService.owned.clear()
			BillingClientImpl.getInstance().apply { isH5Mode = false; connectionState = 0; floatViewEnabled = false }
			FloatViewManager.InstanceHolder.instance.apply { configReceiver = null; dismissAllFloatView(); suppressNextShow = false }
			installXiaomiStore(RuntimeEnvironment.getApplication())
		}

		/**
		 * What the device does with a Play purchase the host started: it opens the billing
		 * library's ProxyBillingActivity, then the store's purchase screen that one asks for, and
		 * hands the screen's result back.
		 */
		private fun playPurchase() {
			val app = shadowOf(RuntimeEnvironment.getApplication())
			// peek leaves any other started activity queued for the test to see.
			if (app.peekNextStartedActivity()?.component?.className != ProxyBillingActivity::class.java.name) return
			val proxy = Robolectric.buildActivity(ProxyBillingActivity::class.java, app.nextStartedActivity).setup().get()
			// The proxy's own start of the purchase screen. Its intent builds the screen and is
			// the request the result answers.
			val purchase = app.nextStartedActivity
			val screen = shadowOf(Robolectric.buildActivity(PurchaseScreen::class.java, purchase).setup().get())
			shadowOf(proxy).receiveResult(purchase, screen.resultCode, screen.resultIntent)
		}

		/** The device's Xiaomi store app (GetApps): the billing service the XIAOMI publish type binds, and its payment screen. */
		private fun installXiaomiStore(app: Application) {
			val store = "com.xiaomi.mipicks"
			shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = store })
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				Intent("com.xiaomi.global.payment.BIND_SERVICE").setPackage(store),
				ComponentName(store, BillingService::class.java.name),
				Robolectric.setupService(BillingService::class.java).onBind(null)
			)
			val payment = ComponentName(store, PaymentActivity::class.java.name)
			shadowOf(app.packageManager).addActivityIfNotPresent(payment)
			// Implicit startActivity intents carry CATEGORY_DEFAULT, so a filter without it would
			// not match.
			shadowOf(app.packageManager).addIntentFilterForActivity(payment,
				IntentFilter("com.xiaomi.global.payment.PAYMENT").apply { addCategory(Intent.CATEGORY_DEFAULT) })
		}

		/**
		 * Lets network answers and main-thread work run: at least the given rounds of 50 ms, then
		 * on until the server has taken no request for half a second (8 s more at the most).
		 */
		fun settle(rounds: Int = 40) {
			var last = GameServer.requestsTaken.get()
			var quiet = 0
			var round = 0
			// With rounds = 40 this runs at least 40 rounds (2 s). It then keeps going until 10
			// quiet rounds (0.5 s), stopping at round 200 at the latest.
			while (round < rounds || (quiet < 10 && round < rounds + 160)) {
				Thread.sleep(50)
				ShadowLooper.idleMainLooper()
				// Checked every round, so a purchase started during settle also finishes within
				// it.
				playPurchase()
				round++
				val now = GameServer.requestsTaken.get()
				// Any new request restarts the quiet count.
				if (now != last) quiet = 0 else quiet++
				last = now
			}
		}
	}
}
