package tortafen.octomobsdk

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.api.TortaFenApi
import app.api2.launchRequestWithErrorHandler
import app.inform.BaseDialogFragment
import app.inform.InformDialog
import app.lifecycle.ActivityLifecycleLogger
import com.chibatching.kotpref.Kotpref
import com.google.firebase.FirebaseApp
import menu.drawMenuButton
import menu.ActionsMenuDialog
import menu.ActivityHelper
import menu.linkWithToken
import support.ZendeskSupport
import tortafen.octomobsdk.features.analytics.Analytic
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.features.billing.Transaction
import tortafen.octomobsdk.features.inbox.InboxManager
import tortafen.octomobsdk.features.server.Server
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefSession
import tortafen.platform.PlatformManager

/**
 * The SDK's entry point: `TortaFen.init(application, secret, baseUrl)` once, then
 * `TortaFen.getInstance().register(activity, callBack)` from the game's activity.
 */
class TortaFen private constructor(
	val application: Application,
	val secretKey: String,
	val baseUrl: String
) {
	/**
	 * Built by init(application, secret, baseUrl) and read back with getInstance().
	 */
	companion object : SingletonHolder<TortaFen, Application, String, String>(::TortaFen)

	init {
		/**
		 * Kotpref must be ready before any Pref model is read, the gameBundle check below
		 * included.
		 */
		Kotpref.init(application)
		// the game's bundle id until the server's game data names it
		if (PrefGame.gameBundle.isBlank()) PrefGame.gameBundle = application.packageName
		/**
		 * Registered once, in the constructor, so the logger sees every activity started after
		 * init.
		 */
		application.registerActivityLifecycleCallbacks(ActivityLifecycleLogger)
	}

	/** What the SDK reports to the game. */
	interface TortaFenCallBack {
		fun onUserAuthSuccess(guid: Long, sig: String?)
		fun onUserAuthFailure(error: Throwable)
		fun onServerChanged(externalId: String)
		fun onServerChangeError(error: Throwable)
		fun onLanguageChanged(lang: String)
		fun onUserLogOut()
		fun onPurchased(productId: String, transaction: Transaction?)
		fun onPayError(code: Int, error: Throwable?)
	}

	/**
	 * Set by every register; reading it before the first register throws, hence the isInitialized
	 * checks.
	 */
	lateinit var activity: FragmentActivity
	/** The game's own activity while a KludgeActivity stands in front of it. */
	var deprecatedActivity: FragmentActivity? = null
	var tortaFenCallBack: TortaFenCallBack? = null
	var firebaseApp: FirebaseApp? = null
	/**
	 * Main-thread handler for work posted from socket and network threads.
	 */
	val mainHandler = Handler(Looper.getMainLooper())
	val analytic = Analytic(application)
	val inbox = InboxManager(application)
	lateinit var auth: Auth
	lateinit var pay: Pay
	internal lateinit var server: Server
	/** True once the host activity and callback are registered and the modules exist. */
	var isReadyForUse = false
	val serverID: Long
		get() = PrefSession.gameServerId
	/**
	 * The onDone of each call made while a fetch runs; null entries are kept.
	 */
	val localesOnDones = mutableListOf<(() -> Unit)?>()
	var localesUpdating = false

	/**
	 * Registers the game's activity and callback. The first call creates the modules and starts
	 * the SDK: keys, modules, translations, login state. A later call (a new activity) only hands
	 * the activity on.
	 */
	fun register(activity: FragmentActivity, callBack: TortaFenCallBack? = tortaFenCallBack) {
		this.activity = activity
		tortaFenCallBack = callBack
		// Taken before isReadyForUse is set, so the session refresh at the end runs on the first
		// call only.
		val first = !isReadyForUse
		if (first) {
			auth = Auth(application, analytic, callBack)
			pay = Pay(callBack)
			// The first register needs a callback: a null one throws here.
			server = Server(callBack!!)
			isReadyForUse = true
			// asks while the activity is being created, as the permission contract requires
			askNotificationPermission()
		}
		// the modules that keep a callback report to the newest one
		auth.callBack = callBack
		pay.callBack = callBack
		auth.attachActivity(activity)
		pay.registerBilling(activity)
		server.registerServerModule(activity)
		// Drawn on every register, so each new activity gets its own button.
		activity.findViewById<ViewGroup>(android.R.id.content)?.drawMenuButton()
		// Last, once every module holds the activity.
		if (first) auth.refreshSession(true)
	}

	/** The game's activity hands its results on here: the sign-in and store flows answer there. */
	fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// Every result goes to both; each must tell its own request codes apart.
		PlatformManager.onActivityResult(requestCode, resultCode, data)
		pay.activityResult(requestCode, resultCode, data)
	}

	/** Runs once the first keys are stored. */
	fun initModules() {
		initFirebase()
		// the keys that enable and place the menu button are stored now: a first start draws it here
		activity.findViewById<ViewGroup>(android.R.id.content)?.drawMenuButton()
		// the languages the game offers and the one detected for this device
		TortaFenApi.updateBaseUrl("https://core.") { api ->
			api.getLocale(PrefGame.getStoreName(), PrefGame.gameBundle, "${PrefGame.currentLang}_${PrefGame.currentCounty}")
				.launchRequestWithErrorHandler({ LangsSaveContinuation(it, null).save() }, ErrorPrinter)
		}
	}

	/**
	 * Fetches the translations changed since the last fetch; while one fetch runs, later callers
	 * wait for it.
	 */
	fun updateLocales(onDone: (() -> Unit)?) {
		// A call during a fetch starts none of its own; its onDone waits in localesOnDones.
		if (localesUpdating) {
			localesOnDones.add(onDone)
			return
		}
		localesUpdating = true
		TortaFenApi.updateBaseUrl("https://misc.") { api ->
			api.getTranslations(PrefLocales.lastModifiedSince).launchRequestWithErrorHandler(
				{ LocalesSaveContinuation(it, onDone, this).save() },
				{ error ->
					localesUpdating = false
					Log.w("TortaFen", "Translations not updated: ${error.message}")
					// On failure this caller still gets onDone and is not left waiting.
					onDone?.invoke()
				})
		}
	}

	fun onUserAuthFailure(error: Throwable) {
		tortaFenCallBack?.onUserAuthFailure(error)
	}

	fun onPayError(code: Int, error: Throwable?) {
		tortaFenCallBack?.onPayError(code, error)
	}

	fun onServerChangeError(error: Throwable) {
		tortaFenCallBack?.onServerChangeError(error)
	}

	/** Closes the SDK's open dialogs (web pages among them). */
	fun finishHTMLDialog() {
		// Before the first register there is no activity and nothing to close.
		if (!::activity.isInitialized) return
		activity.supportFragmentManager.fragments.filterIsInstance<BaseDialogFragment>().forEach { it.close() }
	}

	/** Starts the game's activity again, as the page's reloadGame asks. */
	fun restartActivity() {
		// The same intent starts the new instance, taken before finish.
		val intent = activity.intent
		activity.finish()
		activity.startActivity(intent)
	}

	fun showSupportMenu() {
		if (!::activity.isInitialized) return
		// Zendesk when the server gave an account, else the game's support page
		if (ZendeskSupport.init(application)) {
			ZendeskSupport.openSupport(activity)
		} else {
			// No support URL means nothing opens.
			val url = PrefGame.supportURL ?: return
			ActivityHelper.openUrl(activity, linkWithToken(url, PrefGame.useAuthToken4SupportLinks))
		}
	}

	fun showActionsMenu() {
		if (!::activity.isInitialized) return
		try {
			// AllowingStateLoss: a commit after the state is saved goes through, but may not
			// survive a restore.
			activity.supportFragmentManager.beginTransaction().add(ActionsMenuDialog(), "ActionsMenu").commitAllowingStateLoss()
		} catch (e: IllegalStateException) {
			// Fragment state is already saved, the menu is skipped
		}
	}

	/** Shows the page the game's release notice points at, while one is set for this login. */
	fun checkIfObveRel() {
		val url = PrefGame.obveRelUrl
		// Nothing shows without a URL or before an activity is registered.
		if (url.isNullOrBlank() || !::activity.isInitialized) return
		try {
			activity.supportFragmentManager.beginTransaction().add(InformDialog.newInstance(url, true, true), "ObveRel").commitAllowingStateLoss()
		} catch (e: IllegalStateException) {
			// Fragment state is already saved, the page is skipped
		}
	}
}
