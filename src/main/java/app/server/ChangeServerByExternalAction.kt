/*
 * Changes the game user's server by an external string id. It sends the store name, the game
 * bundle and the game id as text along with that id, and on success saves the returned data
 * through the SDK callback.
 */
package app.server

import android.util.Log
import app.api.TortaFenApi
import app.api2.launchRequestWithErrorHandler
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.server.Server
import tortafen.octomobsdk.network.response.server.ChangeServerByExternalRequest
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

/** As ChangeServerAction, with the game's own (external) server id. */
internal class ChangeServerByExternalAction(private val externalServerId: String, private val server: Server) : (TortaFenApi) -> Unit {
	override fun invoke(api: TortaFenApi) {
		api.selectServerByExternalId(PrefGame.getStoreName(), PrefGame.gameBundle, PrefSession.gameId.toString(), ChangeServerByExternalRequest(externalServerId))
			.launchRequestWithErrorHandler({ it.save(TortaFen.getInstance().tortaFenCallBack) }) { error ->
				Log.w(server.tag, "Server change failed: ${error.message}")
				// Reached after the warning log; invoke returns nothing, so this is the caller's
				// only failure signal.
				TortaFen.getInstance().onServerChangeError(error)
			}
	}
}
