package server

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.inform.BaseDialogFragment
import tortafen.octomobsdk.ui.server.ServerWebView

/**
 * The server's page of game servers; a server://id link picked there closes the dialog and hands
 * the id to serverListener.
 */
class ServerDialog : BaseDialogFragment() {
	var serverListener: ((Int) -> Unit)? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
		ServerWebView(requireContext()).also { webView ->
			webView.parent = this
			// The dialog closes first, then the id goes on; with no serverListener set, a pick
			// only closes the dialog.
			webView.onServerSelected = { serverId ->
				dismissDialog()
				serverListener?.invoke(serverId)
			}
			// Loaded after onServerSelected is set, so a pick on the page always finds the
			// handler.
			webView.loadServerUrl()
		}
}
