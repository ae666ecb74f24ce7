package tortafen.octomobsdk.features.inbox

import android.app.Application
import app.inform.InformDialog
import com.tortafen.inbox.ws.Inbox
import com.tortafen.inbox.ws.InboxSocket
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefInbox
import tortafen.octomobsdk.shared.PrefSession

/**
 * Keeps the inbox websocket open while the game is in front and a session has inbox keys; the unread
 * count it reports goes to PrefInbox, and the pages it asks for open in an InformDialog.
 */
class InboxManager(val application: Application) {
	private var socket: InboxSocket? = null

	init {
		// Posted to the main thread after the socket's delay; the activity is read when the post
		// runs, not when asked.
		Inbox.onShowInbox = { url, blocked, delay ->
			TortaFen.getInstance().mainHandler.postDelayed({
				try {
					TortaFen.getInstance().activity.supportFragmentManager.beginTransaction()
						.add(InformDialog.newInstance(url, true, blocked), "Inbox").commitAllowingStateLoss()
				} catch (e: IllegalStateException) {
					// The activity is gone or saved its state: the page is skipped
				}
			}, delay)
		}
	}

	fun onStart() {
		connect()
	}

	fun onStop() {
		socket?.disconnect()
		socket = null
	}

	/** Reconnects with the keys of the session just stored. */
	fun refresh() {
		// The old socket must be dropped first: connect does nothing while one is set.
		onStop()
		connect()
	}

	private fun connect() {
		// One socket at a time: a call while connected does nothing.
		if (socket != null) return
		val url = PrefSession.inboxURI
		val token = PrefSession.inboxToken
		val gameId = PrefSession.gameId
		// No URI, no token or no positive game id: stays disconnected.
		if (url.isNullOrBlank() || token.isNullOrBlank() || gameId <= 0) return
		socket = Inbox.initInbox(url, token, gameId).also {
			it.messageListener = { message ->
				message?.countUnread?.let { count -> TortaFen.getInstance().mainHandler.post { PrefInbox.inboxUnreadCount = count } }
			}
			it.connect()
		}
	}
}
