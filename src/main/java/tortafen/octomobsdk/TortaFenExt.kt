/*
 * TortaFen extensions that set up a named Firebase app from stored preferences and keep the FCM
 * push token on the server up to date. They also ask for notification permission and move
 * activities to the front. initFirebase builds the app once, saves the Analytics instance id and
 * then calls updatePushToken. startKludgeActivity sets a one-shot creation hook before launching,
 * and the bring-to-front helpers reorder deprecatedActivity. Every activity helper returns early
 * when deprecatedActivity is null.
 */
package tortafen.octomobsdk

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.api.TortaFenApi
import app.api2.launchRequestWithErrorHandler
import app.inform.BaseDialogFragment
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import formatting.formatBack
import tortafen.octomobsdk.network.request.pushes.PushTokenUpdateRequest
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUser

/**
 * Requires firebaseApp to be set, so it must run after initFirebase has created the app.
 */
internal fun TortaFen.updatePushToken() {
	// Shared by the listener and both request callbacks; as a local, each updatePushToken call
	// gets its own flag.
	var inUpdate = false

	firebaseApp!!.get(FirebaseMessaging::class.java).token.addOnCompleteListener { task ->
		if (!task.isSuccessful) {
			Log.w("TortaFen", "Fetching FCM registration token failed", task.exception)
			return@addOnCompleteListener
		}

		// Get new FCM registration token
		val token = task.result
		// Values from the last successful send, used to decide whether a new upload is needed.
		val oldToken = PrefSupport.lastSendedPushToken
		val lastSendedPushTokenUserGUID = PrefSupport.lastSendedPushTokenUserGUID

		// Send only if the token or the user changed since the last send
		if (oldToken != token || PrefSession.gameUserId != lastSendedPushTokenUserGUID) {
			if (!inUpdate) {
				inUpdate = true
				// The request is built inside the callback so it uses the api instance that
				// updateBaseUrl hands back.
				TortaFenApi.updateBaseUrl("https://misc.") { api ->
					val body = PushTokenUpdateRequest(token = token!!)
					val userId = PrefSession.gameUserId
					// The store name and game bundle go with the token so the server can file it
					// under this game.
					val call = api.updatePushToken(PrefGame.getStoreName(), PrefGame.gameBundle, body)
					call.launchRequestWithErrorHandler(
						{
							// The user id the token was sent for, read before the request.
							PrefSupport.apply { lastSendedPushToken = token; this.lastSendedPushTokenUserGUID = userId }
							// Cleared on success and on failure alike, so a later change can
							// trigger a new send.
							inUpdate = false
						},
						{ error ->
							inUpdate = false
							error.printStackTrace()
						}
					)
				}
			}
		}

	}
}

/**
 * Does nothing unless the application id, API key and project id are all stored, and builds the
 * app only while firebaseApp is null.
 */
internal fun TortaFen.initFirebase() {
	val fireID = PrefUser.FirebaseApplicationId
	if (fireID.isNullOrBlank()) return
	val fireApiKey = PrefUser.FirebaseApiKey
	if (fireApiKey.isNullOrBlank()) return
	val projectID = PrefUser.firebaseProjectID
	if (projectID.isNullOrBlank()) return
	if (this.firebaseApp == null) {
		// Each stored value passes through formatBack before use; the database URL and storage
		// bucket may stay null.
		val builder = FirebaseOptions.Builder().setApplicationId(PrefUser.FirebaseApplicationId?.formatBack() ?: "").setApiKey(PrefUser.FirebaseApiKey?.formatBack() ?: "").setDatabaseUrl(PrefUser.FirebaseDatabaseUrl?.formatBack()).setStorageBucket(PrefUser.FirebaseStorageBucket?.formatBack())
		if (projectID != null && projectID.isNotBlank()) {
			builder.setProjectId(PrefUser.firebaseProjectID?.formatBack())
		}
		// A named app, so it sits beside any default FirebaseApp the host application may have.
		firebaseApp = FirebaseApp.initializeApp(application, builder.build(), "OctoFirebase")
		val firebaseMessaging = firebaseApp!!.get(FirebaseMessaging::class.java)
		firebaseMessaging.isAutoInitEnabled = true
		// The Analytics instance id is saved asynchronously; the token upload below does not wait
		// for it.
		FirebaseAnalytics.getInstance(application).appInstanceId.addOnCompleteListener(::saveAppInstanceId)
		updatePushToken()
	}
}

fun saveAppInstanceId(task: Task<String?>) {
	// A failed lookup never reaches the store (task.result would throw).
	if (!task.isSuccessful) return
	// A successful lookup with a null id is stored as an empty string.
	val result = task.result ?: ""

	PrefAnalytics.FirebaseAppInstanceId = result
}

fun onFlagChanged(isGranted: Boolean) {
	// The permission result is not used
}

internal fun TortaFen.askNotificationPermission() {

	// Register the permissions callback, which handles the user's response to the
	// system permissions dialog.
	val requestPermissionLauncher = activity.registerForActivityResult(ActivityResultContracts.RequestPermission(), ::onFlagChanged)

	// Runtime notification permission exists only from API 33; below that nothing is checked or
	// requested.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
		when {
			ContextCompat.checkSelfPermission(application, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED -> {
				// FCM SDK (and your app) can post notifications.
				Log.e("TortaFen", "Notification PERMISSION_GRANTED")
			}
			else -> {
				Log.e("TortaFen", "Notification NO_PERMISSION")
				// Directly ask for the permission
				requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
			}
		}
	}
}

/**
 * REORDER_TO_FRONT moves the existing deprecatedActivity instance forward instead of creating a
 * new one.
 */
internal fun TortaFen.bringMainActivityToFront() {
	if (deprecatedActivity == null) return
	val intent = Intent(application, deprecatedActivity!!.javaClass).apply {
		// Set the launch flags
		flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
	}
	// If the current activity is a destroyed KludgeActivity, open a new KludgeActivity first and start from it
	if (activity is KludgeActivity && activity.isDestroyed) {
		// bringToFront is false so the hook skips its delayed reorder, and the intent is started
		// from the new KludgeActivity once it exists.
		startKludgeActivity(bringToFront = false) {
			activity.startActivity(intent)
			Log.i("TortaFen", "bringMainActivityToFront like a phoenix")
		}
	} else {
		// Otherwise just start it standard way
		activity.startActivity(intent)
		Log.i("TortaFen", "bringMainActivityToFront")
	}
}

/**
 * The hook is set before the launch so it is already in place when KludgeActivity is created. The
 * hook registers the new activity, optionally schedules a reorder, then runs onCreated.
 */
internal fun TortaFen.startKludgeActivity(bringToFront: Boolean = true, onCreated: (() -> Unit)? = null) {
	if (deprecatedActivity == null) return
	KludgeActivity.onCreate = { kludgeActivity ->
		Log.i("TortaFen", "KludgeActivity created")
		register(kludgeActivity)
		if (bringToFront) bringDeprecatedActivityToFront()
		onCreated?.invoke()
	}
	val intent = Intent(application, KludgeActivity::class.java)

	// NEW_TASK is set on this intent when it is started from deprecatedActivity below.
	intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
	deprecatedActivity!!.startActivity(intent)
	Log.i("TortaFen", "startKludgeActivity")
}

/**
 * Waits waitForIt milliseconds, by default 2000, on the main looper before reordering.
 */
internal fun TortaFen.bringDeprecatedActivityToFront(waitForIt: Long = 2000L) {
	if (deprecatedActivity == null) return
	Handler(Looper.getMainLooper()).postDelayed({
		// Only the first fragment is checked; if it is a BaseDialogFragment, the reorder is
		// skipped and only logged.
		val oldFragment = activity.supportFragmentManager.fragments.firstOrNull()
		if (oldFragment is BaseDialogFragment) {
			Log.e("TortaFen", "Can not to bring deprecated activity to front because of dialog is running. ${oldFragment.logTag}")
			return@postDelayed
		}
		val intent = Intent(application, deprecatedActivity!!.javaClass).apply {
			// Set the launch flags
			flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
		}
		activity.startActivity(intent)
		Log.i("TortaFen", "bringDeprecatedActivityToFront")
	}, waitForIt)

}

/**
 * Reads the debug flag straight from PrefAnalytics.
 */
internal fun TortaFen.isDebugMode() = PrefAnalytics.isDM
