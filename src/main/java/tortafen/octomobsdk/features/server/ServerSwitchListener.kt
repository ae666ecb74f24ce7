/*
 * Takes the server ID chosen in ServerDialog and updates TortaFenApi's base URL with a
 * ChangeServerAction for it.
 */
package tortafen.octomobsdk.features.server

import app.server.ChangeServerAction
import app.api.TortaFenApi

internal class ServerSwitchListener(private val server: Server) : (Int) -> Unit {
    override fun invoke(serverId: Int) {
        TortaFenApi.updateBaseUrl(
            "https://core.",
            ChangeServerAction(serverId, server)
        )
    }
}
