/*
 * Drives the AuthDialog through its views against the stub server. It types into the fields,
 * presses the buttons and reads back colours, toasts, preference values and the events the host
 * records. start() runs startSdk, then the optional hook, and only then builds the host, so
 * whatever the hook sets is seen when the SDK shows its dialog. The synthetic view properties
 * resolve against the dialog's view, so the dialog must be shown before type() or any button is
 * used. Users added to the server before start() are what login and register run into.
 */
package tortafen.octomobsdk.features.auth

import android.graphics.Color
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import app.inform.WarningDialog
import app.login.ui.AuthDialog
import example.ExampleHost
import example.ExampleHostRun.Companion.settle
import example.ExampleHostRun.Companion.startSdk
import kotlinx.android.synthetic.main.dialog_reg_login.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import tortafen.octomobsdk.R
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import tortafen.stub.GameServer

/** From the example host: the auth dialog driven as a user drives it. */
@RunWith(RobolectricTestRunner::class)
class EmailAuthTest {
	/**
	 * Must match the secret passed to startSdk, or the keys are refused.
	 */
	private val server = GameServer("secret-a")
	private lateinit var host: ExampleHost

	@After
	fun stop() = server.stop()

	/**
	 * before runs after startSdk but before the host exists, so its settings are in place when the
	 * dialog is built.
	 */
	private fun start(before: () -> Unit = {}) {
		startSdk(server, "secret-a")
		before()
		host = Robolectric.buildActivity(ExampleHost::class.java).setup().get()
		settle()
	}

	/**
	 * Null once the dialog is dismissed, which the tests use as the sign that a sign-in finished.
	 */
	private fun dialog() = host.supportFragmentManager.findFragmentByTag("Auth") as AuthDialog?

	private fun AuthDialog.type(email: String, pass: String, confirm: String = pass) {
		// Sets all three fields. confirm defaults to the password, so register input has a
		// matching confirmation.
		etEmail.setText(email)
		etPass.setText(pass)
		etPassConfirm.setText(confirm)
	}

	private fun color(id: Int) = ContextCompat.getColor(host, id)

	/**
	 * Counts game-data fetches: a GET on /platforms/<platform>/apps/<app> with nothing after it.
	 * [^/]+ cannot cross a slash, so a longer path such as /platforms/a/apps/b/c does not count.
	 */
	private fun gameDataCalls() = server.calls.count { it.matches(Regex("GET /platforms/[^/]+/apps/[^/]+")) }

	@Test
	fun register_marks_bad_input_shows_a_refusal_then_creates_the_account() {
		// An existing account with this email, so the first create is refused.
		server.users.add(GameServer.User(1, "taken@mail.example", "secret1"))
		start()
		val d = dialog()!!
		// Switches to register mode: the confirm field shows and the login button hides.
		d.btRegister.performClick()
		assertEquals(View.VISIBLE, d.etPassConfirm.visibility)
		assertEquals(View.GONE, d.btLogin.visibility)
		d.type("not-an-email", "abc")
		// Invalid input stays in the plain black colour; once valid, the fields turn etValidText.
		assertEquals(color(R.color.colorBlack), d.etEmail.currentTextColor)
		assertEquals(color(R.color.colorBlack), d.etPass.currentTextColor)
		d.type("taken@mail.example", "secret1")
		assertEquals(color(R.color.etValidText), d.etEmail.currentTextColor)
		assertEquals(color(R.color.etValidText), d.etPassConfirm.currentTextColor)
		d.btCreateAcc.performClick()
		settle()
		assertEquals("E-mail is already registered", ShadowToast.getTextOfLatestToast())
		// The refusal is a toast only; the dialog stays open for another try.
		assertTrue(dialog() != null)

		d.type("new@mail.example", "secret2")
		d.btCreateAcc.performClick()
		settle()
		assertTrue(server.calls.any { it.endsWith("/register") })
		assertEquals(server.users.last().accessToken, PrefSession.authToken)
		assertTrue(PrefUser.userHaveRealAccount)
		assertEquals(LoginState.EMAIL, PrefSession.loginState)
		// Exactly one game-data fetch follows the registration.
		assertEquals(1, gameDataCalls())
		assertTrue(host.events.any { it.startsWith("onUserAuthSuccess guid=5002 ") })
		assertNull(dialog())
	}

	@Test
	fun login_reports_a_wrong_password_and_keeps_the_dialog_then_logs_in() {
		server.users.add(GameServer.User(1, "me@mail.example", "secret1"))
		start()
		val d = dialog()!!
		d.type("me@mail.example", "wrong-pass")
		d.btLogin.performClick()
		settle()
		assertTrue(host.events.contains("onUserAuthFailure Wrong password"))
		// The same dialog instance stays shown and no token is stored after the wrong password.
		assertTrue(dialog() === d)
		assertNull(PrefSession.authToken)

		d.type("me@mail.example", "secret1")
		d.btLogin.performClick()
		settle()
		assertEquals(server.users[0].accessToken, PrefSession.authToken)
		assertEquals(LoginState.EMAIL, PrefSession.loginState)
		assertTrue(host.events.contains("onServerChanged eu-1"))
		assertNull(dialog())
	}

	@Test
	fun logout_asks_then_clears_the_tokens_and_shows_the_dialog_again() {
		server.users.add(GameServer.User(1, "me@mail.example", "secret1"))
		start()
		dialog()!!.apply { type("me@mail.example", "secret1"); btLogin.performClick() }
		settle()
		val clientId = PrefUser.internalClientId
		// Calling auth() again while signed in reopens the dialog.
		TortaFen.getInstance().auth.auth()
		settle()
		val d = dialog()!!
		// a signed-in user sees the short (log out) mode
		assertEquals(View.GONE, d.llFull.visibility)
		assertEquals(View.VISIBLE, d.llShort.visibility)
		d.btLogOut.performClick()
		settle()
		// Log out first asks through a WarningDialog tagged Inform; only its positive button
		// clears the session.
		val confirm = host.supportFragmentManager.findFragmentByTag("Inform") as WarningDialog
		confirm.requireView().findViewById<Button>(R.id.btPositive).performClick()
		settle()
		assertNull(PrefSession.authToken)
		assertNull(PrefSession.refreshToken)
		assertEquals(LoginState.NONE, PrefSession.loginState)
		// Logging out also yields a new internal client id.
		assertNotEquals(clientId, PrefUser.internalClientId)
		assertTrue(host.events.contains("onUserLogOut"))
		assertEquals(View.VISIBLE, dialog()!!.llFull.visibility)
	}

	@Test
	fun the_session_is_refreshed_when_expired_and_key_refreshes_are_throttled() {
		server.keys["isAutoGuestAllowed"] = true
		start()
		assertEquals(LoginState.GUEST, PrefSession.loginState)
		val auth = TortaFen.getInstance().auth
		// Read as a lambda so each call counts the keys fetches made so far.
		val keys = { server.calls.count { it.endsWith("/keys") } }
		val before = keys()
		// within a minute of the last refresh, and while one runs, unforced refreshes are dropped
		auth.refreshSession(false)
		auth.lastRefreshTime = 0
		auth.refreshInProgress = true
		auth.refreshSession(false)
		settle()
		assertEquals(before, keys())
		auth.refreshInProgress = false
		// Neither limit applies now, so exactly one more keys fetch is made.
		auth.refreshSession(false)
		settle()
		assertEquals(before + 1, keys())

		// an expired access token is refreshed first, an expired game session brings new game data
		val games = gameDataCalls()
		// Zeroing both timestamps puts the access token and the game session far past their
		// expiry.
		PrefSession.lastAuthTokenRefreshedInSecs = 0
		PrefSession.lastGameSessionRefreshedInSecs = 0
		// A forced refresh, unlike the unforced calls above.
		auth.refreshSession(true)
		settle()
		assertTrue(server.calls.any { it.contains("/token/refresh/") })
		assertEquals(server.users[0].accessToken, PrefSession.authToken)
		assertTrue(gameDataCalls() > games)
		assertEquals(before + 2, keys())
	}

	@Test
	fun the_language_spinner_switches_the_language_and_the_texts() {
		// Languages are added in the hook, before the host is built, so the spinner has them when
		// the dialog first shows.
		start { PrefGame.supportedLangs.addAll(listOf("en", "de", "ru")) }
		val d = dialog()!!
		assertEquals(View.VISIBLE, d.spLangs.visibility)
		// the user picks Deutsch (sorted: de, en, ru)
		d.spLangs.onItemSelectedListener!!.onItemSelected(d.spLangs, null, 0, 0)
		settle()
		assertTrue(server.calls.any { it.endsWith("/switch-lang") })
		assertEquals("de", server.lang)
		assertEquals("de", PrefGame.currentLang)
		assertTrue(host.events.contains("onLanguageChanged de"))
		// The dialog's own texts switch to the new language.
		assertEquals("Abmelden", d.btLogOut.text.toString())
	}

	@Test
	fun the_dialog_texts_are_readable_on_its_white_panel() {
		start()
		val d = dialog()!!
		// 4.5 is the lowest contrast ratio against white that each hint and text colour must
		// reach.
		val readable = { c: Int -> assertTrue(ColorUtils.calculateContrast(c, Color.WHITE) >= 4.5) }
		listOf(d.etEmail, d.etPass, d.etPassConfirm).forEach { readable(it.currentHintTextColor) }
		listOf(d.tvAuthBySocial, d.tvAuthSignIn, d.tvAgree, d.tvVersion, d.tvAccount, d.tvLoggedBy).forEach { readable(it.currentTextColor) }
	}
}
