package menu

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.inform.BaseDialogFragment
import tortafen.octomobsdk.R
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

/** A link of the game's site, with the session's auth token when the server asks for it. */
internal fun linkWithToken(url: String, useToken: Boolean): String =
	if (!useToken || PrefSession.authToken.isNullOrBlank()) url
	else url + (if ('?' in url) "&" else "?") + "token=" + PrefSession.authToken

/** The SDK's menu: one button per job PrefGame enables, over the PrefGame background colour. */
class ActionsMenuDialog : BaseDialogFragment() {
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
		inflater.inflate(R.layout.menu_actions, container, false)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		try {
			view.setBackgroundColor(Color.parseColor(PrefGame.bgColor))
		} catch (e: IllegalArgumentException) {
			// An unreadable colour leaves the default background
		}
		val sdk = TortaFen.getInstance()
		bind(view, R.id.btServer, "Change server", PrefGame.showBtServer) { sdk.server.changeServer() }
		bind(view, R.id.btAuth, "Log in", PrefGame.showBtAuth) { sdk.auth.auth() }
		bind(view, R.id.btBuy, "Shop", PrefGame.showBtBuy) { sdk.pay.pay() }
		// The button shows only when the flag is on and a community link exists, which is what
		// makes the !! below hold.
		bind(view, R.id.btCommunity, "Community", PrefGame.showBtCommunity && !PrefGame.communityURL.isNullOrBlank()) {
			ActivityHelper.openUrl(sdk.activity, linkWithToken(PrefGame.communityURL!!, PrefGame.useAuthToken4CommunityLinks))
		}
		bind(view, R.id.btSupport, "Support", PrefGame.showBtSupport) { sdk.showSupportMenu() }
		bind(view, R.id.btExit, "Log out", PrefGame.showBtExit) { sdk.auth.showLogoutDialog() }
		// The close button always shows; its empty job leaves only the dismiss that bind runs.
		bind(view, R.id.btCloseMenu, "Close", true) { }
	}

	private fun bind(view: View, id: Int, title: String, shown: Boolean, job: () -> Unit) {
		val button = view.findViewById<Button>(id)
		button.visibility = if (shown) View.VISIBLE else View.GONE
		button.text = localize(title)
		button.setOnClickListener {
			// The menu closes before the job runs, so a job that opens its own dialog finds the
			// menu already gone.
			dismissDialog()
			job()
		}
	}
}
