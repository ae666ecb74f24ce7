/*
 * Acts on the connectivity result for a server change. Without a connection it reports an ApiError
 * to TortaFen. When neither a numeric ID nor a non-blank external ID is given, it opens
 * ServerDialog so the user can choose a server. Otherwise it asks TortaFenApi to update its base
 * URL with a change action, and a numeric ID wins when both IDs are set.
 */
package tortafen.octomobsdk.features.server

import app.server.ChangeServerAction
import app.server.ChangeServerByExternalAction
import android.util.Log
import app.api.TortaFenApi
import tortafen.common.network.ApiError
import menu.prepareForDialog
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.bringMainActivityToFront
import server.ServerDialog

internal class ServerChangeCallback(private val serverId: Int?, private val externalServerId: String?, private val server: Server
)  : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        // A false result is reported to TortaFen as an ApiError and nothing else is attempted.
        if (!result) {
            Log.w(server.tag, "Internet connection required")
            TortaFen.getInstance()
                .onServerChangeError(ApiError(message = "Internet connection required."))
            return
        }

        // No server given: let the user pick one in the server dialog.
        if ((serverId == null) && (externalServerId.isNullOrBlank())) {
            // The dialog path needs a registered activity. Without one, the call just returns.
            if ((server.activity != null)) {
                val act = server.activity!!
                val serverListener = ServerSwitchListener(server)
                prepareForDialog(act)
                TortaFen.getInstance().bringMainActivityToFront()
                try {
                    // The ID the user picks goes to ServerSwitchListener, which runs the same
                    // numeric-ID update as the branch below.
                    val fragment = ServerDialog().also { it.serverListener = serverListener }
                    val ft = act.supportFragmentManager.beginTransaction().also {
                        it.add(fragment, "Server")
                    }
                    // commitAllowingStateLoss lets the dialog transaction go through after the
                    // activity has saved its state, where commit would throw.
                    ft.commitAllowingStateLoss()
                } catch (e: IllegalStateException) {
                    // The dialog can't be shown in the current state; ignore.
                }
            }
            return
        }

        if (serverId != null) {
            TortaFenApi.updateBaseUrl(
                "https://core.",
                ChangeServerAction(serverId, server)
            )
        } else if (!externalServerId.isNullOrBlank()) {
            TortaFenApi.updateBaseUrl(
                "https://core.",
                ChangeServerByExternalAction(externalServerId, server)
            )
        }
    }
}
