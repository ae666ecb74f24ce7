/*
 * Signs in through each social provider's handler from the example host. Each provider library's
 * result is set up front through its next-result field, and the test checks the external_auth
 * calls the stub server receives, the stored login state and the host's events. start() signs no
 * one in and returns the shown AuthDialog; a button press starts the provider's sign-in, and
 * answer() plays back the result of the activity it started. Cancels, failures and platforms
 * without a handler are expected to end in onUserAuthFailure. LoginResultHandler is also driven
 * directly to map each platform to its server name and login state.
 */
package tortafen.octomobsdk.features.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.Button
import app.inform.WarningDialog
import app.login.ui.AuthDialog
import auth.LoginResultHandler
import auth.webview.AuthCallback
import auth.webview.WebViewAuthCallbackHandler
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.result.AuthAccount
import com.vk.id.AccessToken
import com.vk.id.VKID
import com.vk.id.VKIDUser
import example.ExampleHost
import example.ExampleHostRun.Companion.settle
import example.ExampleHostRun.Companion.startSdk
import kotlinx.android.synthetic.main.dialog_reg_login.*
import login.LoginPlatform
import login.LoginResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tortafen.octomobsdk.R
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import tortafen.platform.PlatformManager
import tortafen.stub.GameServer

/** From the example host: each social button's handler, the server's external_auth, merge conflicts. */
@RunWith(RobolectricTestRunner::class)
class SocialLoginTest {
	/**
	 * Must match the secret passed to startSdk in start().
	 */
	private val server = GameServer("secret-s")
	private lateinit var host: ExampleHost

	@After
	fun stop() = server.stop()

	/**
	 * No auto-guest key is set, so the auth dialog is expected to be shown; it is returned by its
	 * tag.
	 */
	private fun start(): AuthDialog {
		startSdk(server, "secret-s")
		host = Robolectric.buildActivity(ExampleHost::class.java).setup().get()
		settle()
		return host.supportFragmentManager.findFragmentByTag("Auth") as AuthDialog
	}

	/**
	 * Matches /external_auth/<name>/ with both slashes, so google does not also count google_play
	 * calls.
	 */
	private fun socialCalls(name: String) = server.calls.count { it.contains("/external_auth/$name/") }

	/** What the sign-in activity a handler started answers. */
	private fun answer(resultCode: Int, data: Intent?) {
		// Answers the intent a handler started for a result, with resultCode and data, so the
		// host's result handling reaches the waiting handler. A button must have started a sign-in
		// first, or there is no started intent to answer.
		val shadow = shadowOf(host)
		shadow.receiveResult(shadow.nextStartedActivityForResult.intent, resultCode, data)
		settle()
	}

	@Test
	fun vk_login_meets_a_merge_conflict_and_a_yes_retries_with_force() {
		server.users.add(GameServer.User(1, "me@mail.example", "secret1"))
		val d = start()
		// The VK result must be set before the press, since the handler reads it when the button
		// starts the sign-in.
		VKID.nextResult = AccessToken("vk-token", 42, VKIDUser("Ann", "Lee", "", "ann@vk.example"))
		d.btVK.performClick()
		settle()
		assertEquals(1, socialCalls("vk.id"))
		val confirm = host.supportFragmentManager.findFragmentByTag("Inform") as WarningDialog
		// Yes on the conflict dialog sends external_auth again, which is the second vk.id call.
		confirm.requireView().findViewById<Button>(R.id.btPositive).performClick()
		settle()
		assertEquals(2, socialCalls("vk.id"))
		// The account made from this sign-in carries the VK user id 42 in its stub email.
		assertEquals("social:42", server.users.last().email)
		assertEquals(server.users.last().accessToken, PrefSession.authToken)
		assertEquals(LoginState.VKONTAKTE, PrefSession.loginState)
		assertTrue(host.events.any { it.startsWith("onUserAuthSuccess guid=5002 ") })
	}

	@Test
	fun google_answers_through_the_activity_result_and_firebase() {
		val d = start()
		d.btGoogle.performClick()
		// The Firebase user is set after the press but before the answer that reads it.
		FirebaseAuth.nextUser = FirebaseUser("g-1", "Ann", "ann@g.example", null, true)
		answer(Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()))
		assertEquals(1, socialCalls("google"))
		assertEquals(LoginState.GOOGLE, PrefSession.loginState)
		assertTrue(host.events.any { it.startsWith("onUserAuthSuccess") })
	}

	@Test
	fun google_play_answers_through_the_activity_result() {
		val d = start()
		d.btGooglePlay.performClick()
		// Same result shape as the Google test, but counted under google_play and stored as
		// GOOGLE_PLAY.
		answer(Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()))
		assertEquals(1, socialCalls("google_play"))
		assertEquals(LoginState.GOOGLE_PLAY, PrefSession.loginState)
	}

	@Test
	fun huawei_signs_in_through_the_huawei_id_page() {
		// The Huawei button is turned on through this key.
		server.keys["showHWLoginButton"] = true
		val d = start()
		d.btHuawei.performClick()
		AccountAuthManager.nextAccount = AuthAccount("hw-7", "hw-token", "Ann Lee", "ann@hw.example")
		answer(Activity.RESULT_OK, Intent())
		assertEquals(1, socialCalls("huawei"))
		assertEquals("social:hw-7", server.users.last().email)
		// The email stored for the user comes from the Huawei account, not from the server's stub
		// email.
		assertEquals("ann@hw.example", PrefUser.email)
		assertEquals(LoginState.HUAWEI, PrefSession.loginState)
		assertTrue(host.events.any { it.startsWith("onUserAuthSuccess") })
	}

	@Test
	fun the_web_sign_in_takes_the_code_wherever_the_redirect_puts_it() {
		val codes = mutableListOf<String>()
		// Collects each code the handler passes to onCodeReceived.
		val handler = WebViewAuthCallbackHandler(object : AuthCallback() {
			override fun onCodeReceived(code: String) { codes += code }
		})
		val web = WebView(RuntimeEnvironment.getApplication())
		// The code parameter comes last in one URL and first in the other; both must give abc.
		listOf("https://cb.example/?code=abc&state=x", "https://cb.example/?state=x&code=abc")
			.forEach { handler.shouldOverrideUrl(web, it, Uri.parse(it)) }
		assertEquals(listOf("abc", "abc"), codes)
	}

	@Test
	fun the_dialog_opens_without_the_buttons_the_game_hides() {
		server.keys["showFBLoginButton"] = false
		server.keys["showVKLoginButton"] = false
		// With Facebook and VK hidden, two social buttons are expected to remain in the grid.
		assertEquals(2, start().glSocials.childCount)
	}

	@Test
	fun failed_cancelled_and_unconfigured_sign_ins_reach_onUserAuthFailure() {
		server.keys["showHWLoginButton"] = true
		val d = start()
		d.btFb.performClick()
		// A cancelled Facebook sign-in with no data gives the cancel message.
		answer(Activity.RESULT_CANCELED, null)
		assertTrue(host.events.contains("onUserAuthFailure User has cancelled the job."))
		d.btHuawei.performClick()
		answer(Activity.RESULT_CANCELED, Intent())
		assertTrue(host.events.contains("onUserAuthFailure Failed to get results."))
		// what a process that never got its keys has: no handlers
		PlatformManager.activeHandlers.clear()
		d.btVK.performClick()
		assertTrue(host.events.contains("onUserAuthFailure Vkontakte auth is not configured!"))
		assertEquals(0, server.calls.count { it.contains("/external_auth/") })
	}

	@Test
	fun each_platform_has_its_server_name_and_login_state() {
		// Closes the shown dialog before the handler is driven by hand.
		start().close()
		settle()
		// no dialog waits for the results a platform handler hands on
		TortaFen.getInstance().auth.onResult = null
		// Each result carries only a platform and an id. GITHUB maps to the server name "null" and
		// a guest login state, while the others keep their own.
		val handler = LoginResultHandler(TortaFen.getInstance().auth)
		listOf(
			Triple(LoginPlatform.FACEBOOK, "fb", LoginState.FACEBOOK),
			Triple(LoginPlatform.HUAWEI, "huawei", LoginState.HUAWEI),
			Triple(LoginPlatform.GITHUB, "null", LoginState.GUEST),
			Triple(LoginPlatform.VK, "vk.id", LoginState.VKONTAKTE),
		).forEach { (platform, name, state) ->
			handler(LoginResult().apply { this.platform = platform; id = "id-$platform" })
			settle()
			// Each name appears once in the list, so one call per platform is expected.
			assertEquals(1, socialCalls(name))
			assertEquals(state, PrefSession.loginState)
		}
	}
}
