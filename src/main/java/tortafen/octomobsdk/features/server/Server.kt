/*
 * Starts server switches for the SDK. An activity must first be registered through
 * registerServerModule, and ReadyCheck must report ready. Only then is the requested server handed
 * to a ConnectionChecker, whose result drives ServerChangeCallback.
 */
package tortafen.octomobsdk.features.server

import android.util.Log
import androidx.fragment.app.FragmentActivity
import menu.ConnectionChecker
import menu.ReadyCheck
import tortafen.octomobsdk.TortaFen

internal class Server(private val callback: TortaFen.TortaFenCallBack) {
    internal val tag: String = "TortaFen.Server"
    /**
     * This is null until registerServerModule runs. While it is null, changeServer returns without
     * logging.
     */
    internal var activity: FragmentActivity? = null

    fun changeServer(externalServerId: String? = null)  {
        this.changeServer(null, externalServerId)
    }

    internal fun changeServer(
        serverId: Int? = null,
        externalServerId: String? = null
    ) {
        if(activity == null) {
            return
        }
        if (!ReadyCheck.isReady()) {
            Log.e(tag, "Sdk isn't ready yet. Please wait for UserId callback")
            return
        }

        // The change itself runs only after ConnectionChecker reports whether the connection is
        // available.
        ConnectionChecker(ServerChangeCallback(serverId, externalServerId, this))
    }

    internal fun registerServerModule(activity: FragmentActivity) {
        this.activity = activity
    }
}
