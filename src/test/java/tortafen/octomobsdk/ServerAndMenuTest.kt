package tortafen.octomobsdk

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import example.ExampleHost
import example.ExampleHostRun.Companion.settle
import example.ExampleHostRun.Companion.startSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ServerDialog
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefInbox
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PublishType
import tortafen.octomobsdk.ui.server.ServerWebView
import tortafen.stub.GameServer

/** Change server and the actions menu (floating button) from a signed-in guest. */
@RunWith(RobolectricTestRunner::class)
class ServerAndMenuTest {
	private val server = GameServer("secret-1")
	private lateinit var host: ExampleHost

	@Before
	fun start() {
		// Auto-guest signs the host in without the auth dialog.
		server.keys["isAutoGuestAllowed"] = true
	}

	@After
	fun stop() = server.stop()

	private fun host(): ExampleHost = Robolectric.buildActivity(ExampleHost::class.java).setup().get().also { settle() }

	private fun signedIn() {
		startSdk(server, "secret-1")
		host = host()
		// Events from sign-in are cleared so each assertion sees only what the test caused.
		host.events.clear()
	}

	private fun serverDialog() = host.supportFragmentManager.findFragmentByTag("Server") as ServerDialog?

	@Test
	fun change_server_by_the_choice_dialog_by_id_and_by_external_id() {
		signedIn()
		TortaFen.getInstance().server.changeServer()
		settle()
		val web = serverDialog()!!.view as ServerWebView
		// The choice page is loaded with the current session key.
		assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/api/v2/game-servers/window?session_key=session-1"))
		// the page's server://2 link
		shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "server://2")
		settle()
		assertNull(serverDialog())
		assertTrue(server.calls.any { it.endsWith("/select-server") })
		assertEquals(2L, PrefSession.gameServerId)
		assertEquals("onServerChanged eu-2", host.events.last())

		// A numeric id goes to /select-server.
		TortaFen.getInstance().server.changeServer(1, null)
		settle()
		assertEquals("onServerChanged eu-1", host.events.last())
		// A string is taken as an external id and uses its own endpoint.
		TortaFen.getInstance().server.changeServer("eu-2")
		settle()
		assertTrue(server.calls.last().endsWith("/select-server-by-external-id"))
		assertEquals("onServerChanged eu-2", host.events.last())
	}

	@Test
	fun server_change_rules_and_errors() {
		signedIn()
		val sdk = TortaFen.getInstance()
		// an id wins over an external id; an unknown id is the server's refusal
		sdk.server.changeServer(9, "eu-1")
		settle()
		// Id 9 is sent, not "eu-1": the id is used whenever both are given.
		assertTrue(server.calls.last().endsWith("/select-server"))
		assertEquals("onServerChangeError No such server", host.events.last())
		// a blank external id asks with the dialog; a link that is not a number picks 0
		sdk.server.changeServer(null, " ")
		settle()
		val web = serverDialog()!!.view as ServerWebView
		shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://core.example/other")
		assertNotNull(serverDialog())
		// "eu-2" is not a number, so 0 is picked and the server refuses it.
		shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "server://eu-2")
		settle()
		assertTrue(host.events.last().startsWith("onServerChangeError"))
		// before a game user is signed in, or without a connection, nothing is asked
		val calls = server.calls.size
		val events = host.events.size
		// A game user id of 0 counts as not signed in: no event and no request.
		PrefSession.gameUserId = 0
		sdk.server.changeServer(2, null)
		settle()
		assertEquals(events, host.events.size)
		PrefSession.gameUserId = 1
		val manager = host.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		// No active network gives an error event without a request.
		shadowOf(manager).setActiveNetworkInfo(null)
		sdk.server.changeServer(2, null)
		settle()
		assertEquals("onServerChangeError Internet connection required.", host.events.last())
		// None of the refused changes reached the server.
		assertEquals(calls, server.calls.size)
	}

	@Test
	fun the_floating_button_shows_on_a_first_start() {
		server.keys["actions_menu"] = mapOf("show_floating_button" to true, "fb_width" to 48, "fb_height" to 48)
		signedIn()
		assertNotNull(host.findViewById<View>(R.id.tvUnreadCount))
	}

	@Test
	fun actions_menu_from_the_floating_button_shows_the_enabled_buttons_and_each_reaches_its_job() {
		// Merged into the keys already there; this cast needs "actions_menu" to already hold a
		// map.
		server.keys["actions_menu"] = (server.keys["actions_menu"] as Map<*, *>) + mapOf("show_floating_button" to true,
			"fb_x_Percent" to 90, "fb_y_Percent" to 50, "fb_width" to 48, "fb_height" to 48)
		// Without a community page its menu button stays hidden.
		server.communityUrl = null
		signedIn()
		// the stored keys draw the button when the game's activity registers (the next start)
		host = host()
		val content = host.findViewById<ViewGroup>(android.R.id.content)
		val badge = content.findViewById<TextView>(R.id.tvUnreadCount)
		// The badge follows the unread count: 3 shows "3", 0 hides it.
		PrefInbox.inboxUnreadCount = 3
		assertEquals("3" to View.VISIBLE, badge.text.toString() to badge.visibility)
		PrefInbox.inboxUnreadCount = 0
		assertEquals(View.GONE, badge.visibility)
		(badge.parent as View).performClick()
		settle()
		// the tap draws the button afresh, in place of the tapped one
		assertEquals(1, (0 until content.childCount).count { content.getChildAt(it).findViewById<View>(R.id.tvUnreadCount) != null })
		fun menu() = host.supportFragmentManager.findFragmentByTag("ActionsMenu")!!.requireView()
		fun shown(view: View) = listOf(R.id.btServer, R.id.btAuth, R.id.btBuy, R.id.btCommunity, R.id.btSupport, R.id.btExit)
			.map { view.findViewById<View>(it).visibility == View.VISIBLE }
		// no community page given: its button stays hidden
		assertEquals(listOf(true, true, true, false, true, true), shown(menu()))
		menu().findViewById<View>(R.id.btCloseMenu).performClick()
		settle()
		assertNull(host.supportFragmentManager.findFragmentByTag("ActionsMenu"))
		PrefGame.communityURL = "https://misc.example/community"
		// With showBtAuth off the Auth button is hidden.
		PrefGame.showBtAuth = false
		fun click(id: Int) {
			TortaFen.getInstance().showActionsMenu()
			settle()
			menu().findViewById<View>(id).performClick()
			settle()
		}
		TortaFen.getInstance().showActionsMenu()
		settle()
		assertEquals(listOf(true, false, true, true, true, true), shown(menu()))
		menu().findViewById<View>(R.id.btServer).performClick()
		settle()
		assertNotNull(serverDialog())
		click(R.id.btCommunity)
		// Community and support pages get the auth token as a query parameter.
		assertEquals("https://misc.example/community?token=" + PrefSession.authToken, shadowOf(host).nextStartedActivity.dataString)
		click(R.id.btSupport)
		assertEquals("https://misc.example/support?token=" + PrefSession.authToken, shadowOf(host).nextStartedActivity.dataString)
		// In a standalone build Buy opens the SDK's own pay dialog.
		PrefGame.publishType = PublishType.STANDALONE
		click(R.id.btBuy)
		assertNotNull(host.supportFragmentManager.findFragmentByTag("Pay"))
		click(R.id.btExit)
		assertNotNull(host.supportFragmentManager.findFragmentByTag("Inform"))
		PrefGame.showBtAuth = true
		click(R.id.btAuth)
		assertNotNull(host.supportFragmentManager.findFragmentByTag("Auth"))
	}
}
