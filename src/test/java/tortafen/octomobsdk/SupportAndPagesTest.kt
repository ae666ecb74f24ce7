/*
 * Checks the support entry points, the update dialog, keyboard tracking and the web page dialog's
 * JavaScript bridge, each from a host that the stub server signs in as a guest. @Before turns on
 * auto-guest in the server's keys, so signedIn() ends with a guest session. Tests that need more
 * keys set them before signedIn(), so the first keys fetch carries them. fragment() and page()
 * read the host field, which only signedIn() assigns, so they may only be used after it. minute()
 * moves the main looper forward to fire delayed work such as the support poll.
 */
package tortafen.octomobsdk

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import api2.VersionHelper
import app.inform.InformDialog
import app.inform.WarningDialog
import example.ExampleHost
import example.ExampleHostRun.Companion.settle
import example.ExampleHostRun.Companion.startSdk
import menu.ActivityHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import tortafen.common.KeyboardEventListener
import tortafen.octomobsdk.network.response.auth.Updater
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PublishType
import tortafen.stub.GameServer
import zendesk.support.request.RequestActivity
import zendesk.support.requestlist.RequestListActivity
import java.util.concurrent.TimeUnit

/** Support, and pages (dialogs, update check, the pages' JavaScript interface) from a signed-in guest. */
@RunWith(RobolectricTestRunner::class)
class SupportAndPagesTest {
	private val server = GameServer("secret-1")
	/**
	 * Assigned by signedIn(); reading it earlier throws UninitializedPropertyAccessException.
	 */
	private lateinit var host: ExampleHost

	@Before
	fun start() {
		// Runs before each test, so every signedIn() comes back with a guest session.
		server.keys["isAutoGuestAllowed"] = true
	}

	@After
	fun stop() = server.stop()

	private fun signedIn() {
		startSdk(server, "secret-1")
		host = Robolectric.buildActivity(ExampleHost::class.java).setup().get()
		settle()
	}

	/**
	 * Looks up a dialog by the tag it was shown with; null when it was never shown or has been
	 * dismissed.
	 */
	private fun fragment(tag: String) = host.supportFragmentManager.findFragmentByTag(tag)

	private fun minute() {
		// Advances the main looper's clock by one minute so delayed callbacks due in that window
		// run, then settles the work they start.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)
		settle()
	}

	@Test
	fun support_opens_a_new_request_then_the_list_and_comments_each_request_once() {
		// The Zendesk keys must be in place before signing in, since they arrive with the keys
		// fetched at start.
		server.keys["zendesk"] = mapOf("zendeskUrl" to "https://support.example", "clientId" to "client-1", "appId" to "app-1")
		signedIn()
		// The next /support/mobile call answers 500, so the first system comment for the new
		// request is refused.
		server.failNext["/support/mobile"] = 500
		TortaFen.getInstance().showSupportMenu()
		settle()
		val filed = RequestActivity.lastShown
		// The new request's subject carries the player's game GUID, and its tags carry the
		// platform and the game bundle.
		assertTrue(filed.subject.contains("user ${PrefSession.gameUserGUID}"))
		assertEquals(listOf("android", PrefGame.gameBundle), filed.tags)
		// the poll's comment was refused: it is sent again on the next poll, then no more
		assertTrue(server.calls.contains("POST /support/mobile"))
		// A refused comment leaves the request id out of the commented set, so the next poll is
		// expected to send it again.
		assertFalse(PrefSupport.zendeskReqsIDsWithSysComment.contains(filed.id))
		minute()
		assertTrue(PrefSupport.zendeskReqsIDsWithSysComment.contains(filed.id))
		// Counted after the retry. A further minute must add no POST, because the id is now in the
		// commented set.
		val sent = server.calls.count { it == "POST /support/mobile" }
		minute()
		assertEquals(sent, server.calls.count { it == "POST /support/mobile" })
		// with a request filed, support opens the request list
		TortaFen.getInstance().showSupportMenu()
		assertEquals(filed.id, RequestListActivity.lastShown.last().id)
	}

	@Test
	fun without_zendesk_support_opens_the_servers_support_page() {
		// Without Zendesk keys, support opens this URL with the auth token appended as the token
		// query parameter.
		server.supportUrl = "https://misc.example/help"
		signedIn()
		TortaFen.getInstance().showSupportMenu()
		assertEquals("https://misc.example/help?token=" + PrefSession.authToken, shadowOf(host).nextStartedActivity?.dataString)
	}

	@Test
	fun update_check_of_the_keys_shows_its_dialog() {
		// Update keys whose current_build of 99 is meant to be newer than the installed build, so
		// a dialog is expected.
		server.keys["updater"] = mapOf("current_build" to 99, "current_version" to "2.0", "url" to "https://misc.example/app")
		signedIn()
		// The update check is expected to run within three seconds of sign-in, so the looper is
		// advanced before looking for the Update dialog.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
		settle()
		val view = (fragment("Update") as WarningDialog).requireView()
		fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
		assertEquals(listOf("A new version is available", "Download the new version 2.0?", "Yes", "No"),
			listOf(text(R.id.tvTitle), text(R.id.tvText), text(R.id.btPositive), text(R.id.btNegative)))
		// Yes opens the update URL and dismisses the dialog.
		view.findViewById<TextView>(R.id.btPositive).performClick()
		settle()
		assertEquals("https://misc.example/app", shadowOf(host).nextStartedActivity.dataString)
		assertNull(fragment("Update"))
	}

	@Test
	fun update_rules() {
		signedIn()
		// the installed build is not older: no dialog
		val build = VersionHelper.versionCode(host)
		// currentBuild equals the installed build, so the build is not older and nothing is shown.
		Updater(currentBuild = build, url = "u").checkUpdate()
		assertNull(fragment("Update"))
		// below the lowest allowed build the text says the update is required
		Updater(minAllowedBuild = build + 1, currentBuild = build + 2, currentVersion = "3.0").checkUpdate()
		val text = (fragment("Update") as WarningDialog).requireView().findViewById<TextView>(R.id.tvText).text
		assertTrue(text.startsWith("The current version is no longer supported"))
		// one update dialog at a time
		Updater(currentBuild = build + 3).checkUpdate()
		assertEquals(1, host.supportFragmentManager.fragments.count { it is WarningDialog })
	}

	@Test
	fun the_keyboard_is_still_followed_after_the_game_returns() {
		startSdk(server, "secret-1")
		// Kept as a controller so the activity can be paused and resumed; only the keyboard
		// listener matters here, so no sign-in is awaited.
		val game = Robolectric.buildActivity(ExampleHost::class.java).setup()
		val seen = mutableListOf<Boolean>()
		// Registered before the pause and resume, to show it still reports layout changes after
		// the activity returns.
		KeyboardEventListener(game.get()) { seen += it }
		game.pause().resume()
		val content = game.get().findViewById<View>(android.R.id.content)
		// The content is laid out 1000 px taller and a global layout is dispatched. The listener
		// is expected to read that as the keyboard opening, so seen ends as [false, true].
		content.layout(0, 0, content.width, content.height + 1000)
		content.viewTreeObserver.dispatchOnGlobalLayout()
		assertEquals(listOf(false, true), seen)
	}

	/**
	 * Opens a URL in the SDK's web dialog. Returns the newest InformDialog together with the
	 * JavaScriptInterface registered on its WebView as JSInterface. onContinue is what the page's
	 * continue action runs.
	 */
	private fun page(onContinue: () -> Unit): Pair<InformDialog, JavaScriptInterface> {
		ActivityHelper.openWebPayment(host, "https://misc.example/page", false, onContinue)
		settle()
		// last() picks the newest page, since a second page is opened in the same test while
		// earlier fragments may remain.
		val dialog = host.supportFragmentManager.fragments.filterIsInstance<InformDialog>().last()
		val web = dialog.requireView().findViewById<WebView>(R.id.wvContent)
		assertEquals("https://misc.example/page", shadowOf(web).lastLoadedUrl)
		assertEquals("Continue", dialog.requireView().findViewById<TextView>(R.id.btContinue).text.toString())
		return dialog to shadowOf(web).getJavascriptInterface("JSInterface") as JavaScriptInterface
	}

	@Test
	fun javascript_calls_of_an_sdk_page_reach_the_sdk() {
		signedIn()
		var continued = false
		val (dialog, js) = page { continued = true }
		js.pasteToClipboard("code", "GIFT-1")
		val clipboard = host.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
		assertEquals("GIFT-1", clipboard.primaryClip!!.getItemAt(0).text)
		js.onGameLevelUp(7)
		js.onGameEntrance("Hero")
		js.showServerChoosePopup()
		js.showActionsMenu()
		js.openAuthWindow()
		// Set to STANDALONE so showRechargePopup opens the SDK's own Pay dialog.
		PrefGame.publishType = PublishType.STANDALONE
		js.showRechargePopup("gems_100", """{"order":"o-1"}""")
		settle()
		assertTrue(server.calls.any { it.endsWith("/level") } && server.calls.any { it.endsWith("/nickname") })
		// Each JS call that opens a dialog must leave its fragment; the tag is passed as the
		// message to name a missing one.
		listOf("Server", "ActionsMenu", "Auth", "Pay").forEach { assertNotNull(it, fragment(it)) }
		PrefGame.supportURL = "https://misc.example/support"
		js.showSupportMenu()
		assertTrue(shadowOf(host).nextStartedActivity.dataString!!.startsWith("https://misc.example/support"))
		// onClosePopup closes the page; skipWindow continues, then closes
		js.onClosePopup("offer")
		settle()
		// continued staying false is what sets closing apart from skipping.
		assertFalse(dialog.isAdded || continued)
		val (second, js2) = page { continued = true }
		js2.skipWindow()
		settle()
		assertTrue(continued && !second.isAdded)
		// reloadGame finishes this host and starts a fresh ExampleHost in its place.
		js2.reloadGame()
		assertTrue(host.isFinishing)
		assertEquals(ExampleHost::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
	}
}
