package example

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.billing.Transaction

/**
 * A short game host: it registers itself and a callback that prints (and keeps) every callback
 * the SDK makes. TortaFen.init(application, secret, baseUrl) is the game's Application's job;
 * ExampleHostRun does it before building this activity.
 */
class ExampleHost : FragmentActivity() {
	/**
	 * Every callback in the order the SDK made it, so tests can check both order and count.
	 */
	val events = mutableListOf<String>()

	val callBack = object : TortaFen.TortaFenCallBack {
		override fun onUserAuthSuccess(guid: Long, sig: String?) = say("onUserAuthSuccess guid=$guid sig=$sig")
		override fun onUserAuthFailure(error: Throwable) = say("onUserAuthFailure ${error.message}")
		override fun onServerChanged(externalId: String) = say("onServerChanged $externalId")
		override fun onServerChangeError(error: Throwable) = say("onServerChangeError ${error.message}")
		override fun onLanguageChanged(lang: String) = say("onLanguageChanged $lang")
		override fun onUserLogOut() = say("onUserLogOut")
		override fun onPurchased(productId: String, transaction: Transaction?) = say("onPurchased $productId")
		override fun onPayError(code: Int, error: Throwable?) = say("onPayError $code ${error?.message}")
	}

	private fun say(text: String) {
		events.add(text)
		println("[host] $text")
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// Set before super.onCreate so the theme is in place before any view is made.
		setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
		super.onCreate(savedInstanceState)
		setContentView(FrameLayout(this)) // the game's own view
		// Uses the singleton that ExampleHostRun.startSdk built, which must run before this
		// activity is created.
		TortaFen.getInstance().register(this, callBack)
	}

	@Deprecated("The SDK's sign-in and store flows answer through activity results")
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Sign-in and store flows answer here, so without this forward the SDK never sees their
		// results.
		TortaFen.getInstance().onActivityResult(requestCode, resultCode, data)
	}
}
