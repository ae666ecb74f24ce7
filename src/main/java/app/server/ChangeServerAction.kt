package app.server

import android.util.Log
import app.api.TortaFenApi
import app.api2.launchRequestWithErrorHandler
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.server.Server
import tortafen.octomobsdk.network.response.server.ChangeServerRequest
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

/**
 * Asks the server to move the game user to server serverId; the new game data is stored as any
 * other (GameDataResponse.save reports onServerChanged), a failure goes to onServerChangeError.
 */
internal class ChangeServerAction(private val serverId: Int, private val server: Server) : (TortaFenApi) -> Unit {
	/**
	 * Sends the store name, game bundle and game id with the new server id. On success save()
	 * stores the data and notifies. On failure only onServerChangeError is called.
	 */
	override fun invoke(api: TortaFenApi) {
		api.selectServer(PrefGame.getStoreName(), PrefGame.gameBundle, PrefSession.gameId.toString(), ChangeServerRequest(serverId))
			.launchRequestWithErrorHandler({ it.save(TortaFen.getInstance().tortaFenCallBack) }) { error ->
				Log.w(server.tag, "Server change failed: ${error.message}")
				TortaFen.getInstance().onServerChangeError(error)
			}
	}
}
