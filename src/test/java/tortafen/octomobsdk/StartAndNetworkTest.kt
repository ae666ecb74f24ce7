/*
 * Drives SDK start-up against a stub GameServer and checks the request signature, how failures
 * become ApiFailure codes, and the session expiry rules. Each test that needs the SDK calls
 * startSdk with a secret and then builds an ExampleHost activity. The server shared by the class
 * is stopped after every test. The expiry test reads only preference values it sets itself,
 * measured against the current clock.
 */
package tortafen.octomobsdk

import app.api.TortaFenApi
import app.api2.launchRequestWithErrorHandler
import errors.ApiFailure
import example.ExampleHost
import example.ExampleHostRun.Companion.settle
import example.ExampleHostRun.Companion.startSdk
import com.google.gson.JsonParser
import kotlinx.coroutines.CompletableDeferred
import network.core.JsonMapDeserializer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import tortafen.stub.GameServer
import java.util.Date

/** Start, the request signature, error mapping and the session expiry rules. */
@RunWith(RobolectricTestRunner::class)
class StartAndNetworkTest {
	/**
	 * Built with the secret most tests also give to startSdk; the wrong-secret test passes a
	 * different one on purpose.
	 */
	private val server = GameServer("secret-1")

	@After
	fun stop() = server.stop()

	/**
	 * Builds and sets up the host activity, then settles so the start-up work it triggers has run
	 * before any assertion reads state.
	 */
	private fun host(): ExampleHost = Robolectric.buildActivity(ExampleHost::class.java).setup().get().also { settle() }

	@Test
	fun start_fetches_signed_keys_and_translations_then_checks_the_login_state() {
		startSdk(server, "secret-1")
		val host = host()
		assertTrue(server.calls.any { it.endsWith("/keys") })
		assertFalse(PrefAnalytics.isKeysEmpty)
		// The Google web client id is expected to arrive with the fetched keys.
		assertEquals("stub-web-client.apps.example", PrefUser.googleOAuthWebId)
		// Translations count as loaded once localesMap holds a known English string.
		assertTrue(PrefLocales.localesMap.contains("Log out"))
		// no stored login and no auto-guest: the auth dialog is shown
		assertTrue(host.supportFragmentManager.findFragmentByTag("Auth") != null)
	}

	@Test
	fun a_wrong_secret_is_refused_and_reported() {
		// A secret that differs from the server's: the keys are expected to stay empty, and the
		// host to hear onUserAuthFailure with the signature message.
		startSdk(server, "not-the-secret")
		val host = host()
		assertTrue(PrefAnalytics.isKeysEmpty)
		assertTrue(host.events.any { it.startsWith("onUserAuthFailure") && it.contains("Wrong signature") })
	}

	@Test
	fun guest_session_when_auto_guest_is_allowed() {
		server.keys["isAutoGuestAllowed"] = true
		startSdk(server, "secret-1")
		val host = host()
		assertEquals(LoginState.GUEST, PrefSession.loginState)
		assertTrue(host.events.any { it.startsWith("onUserAuthSuccess") })
		assertTrue(host.events.contains("onServerChanged eu-1"))
	}

	@Test
	fun signed_body_numbers_keep_their_value() {
		// Whole numbers come back as Long and fractions as Double, so 3 becomes 3L while -1.5 and
		// 2.5 stay Double.
		val body = JsonMapDeserializer().deserialize(JsonParser.parseString("""{"a":3,"b":-1.5,"c":2.5}"""), null, null)
		assertEquals(mapOf("a" to 3L, "b" to -1.5, "c" to 2.5), body)
	}

	/**
	 * Feeds an already-failed Deferred into launchRequestWithErrorHandler and returns what its
	 * error callback received. Null means the handler dealt with the failure itself instead of
	 * reporting it, as for 401 and 1229. settle(5) gives the handler's coroutine, and any refresh
	 * request it starts, time to finish.
	 */
	private fun fail(code: Int?, body: String?): ApiFailure? {
		var got: ApiFailure? = null
		val failing = CompletableDeferred<Any>().apply { completeExceptionally(ApiFailure(body, code)) }
		failing.launchRequestWithErrorHandler({}, { got = it })
		settle(5)
		return got
	}

	@Test
	fun error_bodies_map_to_their_codes_and_session_codes_are_handled() {
		startSdk(server, "secret-1")
		host()
		// a JSON body gives the server's code and message
		val parsed = fail(400, """{"error":{"code":1203,"message":"Wrong password"}}""")
		assertEquals(1203, parsed?.code)
		assertEquals("Wrong password", parsed?.message)
		// no JSON body: the HTTP code stays
		assertEquals(502, fail(502, "Bad gateway")?.code)
		// 401 refreshes the token instead of reporting
		PrefSession.refreshToken = server.users.firstOrNull()?.refreshToken ?: "none"
		// The refresh token comes from the stub's first user so the refresh can succeed. "none" is
		// used when the server has no user.
		assertEquals(null, fail(401, ""))
		assertTrue(server.calls.any { it.contains("/token/refresh/") })
		// 1229 logs out
		PrefSession.authToken = "token"
		// Code 1229 in the body counts as a closed session: nothing is reported and the stored
		// auth token is cleared.
		assertEquals(null, fail(400, """{"error":{"code":1229,"message":"Session closed"}}"""))
		assertEquals(null, PrefSession.authToken)
	}

	@Test
	fun tokens_and_game_sessions_expire_a_minute_early() {
		startSdk(server, "secret-1")
		// Seconds since the epoch, the unit of the Pref timestamps set below.
		val now = Date().time / 1000
		PrefSession.refreshToken = null
		// With no refresh token, the access token is never treated as expired.
		assertFalse(TortaFenApi.isAccessTokenExpired())
		PrefSession.refreshToken = "r"
		PrefSession.exp = 3600
		// exp 3600 less a one-minute margin leaves 3540 seconds. A refresh 3539 seconds ago is
		// still valid; one 3541 seconds ago is expired.
		PrefSession.lastAuthTokenRefreshedInSecs = now - 3539
		assertFalse(TortaFenApi.isAccessTokenExpired())
		PrefSession.lastAuthTokenRefreshedInSecs = now - 3541
		assertTrue(TortaFenApi.isAccessTokenExpired())

		PrefSession.gameSessionKey = null
		// With no game session key, the game session is never treated as expired.
		assertFalse(TortaFenApi.isRefreshTokenExpired())
		PrefSession.gameSessionKey = "s"
		PrefSession.gameExp = 600
		// gameExp 600 less the minute leaves 540 seconds, so a refresh 541 seconds ago is expired.
		PrefSession.lastGameSessionRefreshedInSecs = now - 541
		assertTrue(TortaFenApi.isRefreshTokenExpired())
	}
}
