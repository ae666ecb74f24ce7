package tortafen.octomobsdk.network.response.gamedata

import com.google.gson.annotations.SerializedName

import java.util.Date

import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.updatePushToken

import tortafen.common.network.ApiError

/**
 * Game session payload from the server; save persists it into PrefSession and PrefGame.
 */
data class GameDataResponse(
        @SerializedName("sig") val sig: String? = null,
        @SerializedName("game_id") val gameId: Long = 0,
        @SerializedName("game_server") val gameServer: GameServer? = null,
        @SerializedName("game_user") val gameUser: GameUser? = null,
        @SerializedName("session_key") val sessionKey: String? = null,
        @SerializedName("is_adult") val isAdult: Boolean = true,
        @SerializedName("ts") val ts: Int = 0,
        @SerializedName("src") val src: String? = null,
        @SerializedName("lang") val lang: String? = null
) {

    /**
     * Callback may be null; all prefs are written before any callback fires.
     */
    internal fun save(tortaFenCallBack: TortaFen.TortaFenCallBack?) {

        // Set up language
        this.lang?.apply { PrefGame.currentLang = this }

        // Save game data

        val sessionPrefs = PrefSession
        // gameId is 0 when missing from the JSON.
        sessionPrefs.gameId = gameId

        // isAdult defaults to true when the field is absent.
        sessionPrefs.gameIsAdult = isAdult

        // A missing game server stores id 0 and a null external id.
        sessionPrefs.gameServerId = this.gameServer?.id ?: 0
        sessionPrefs.gameServerExternalId = this.gameServer?.externalId
        sessionPrefs.gameSessionKey = this.sessionKey
        sessionPrefs.gameSig = this.sig

        sessionPrefs.gameTs = this.ts

        // Missing game user stores 0 for both id and GUID.
        sessionPrefs.gameUserId = this.gameUser?.id ?: 0
        sessionPrefs.gameUserGUID = this.gameUser?.guid ?: 0

        // Set timestamp when data refreshed
        sessionPrefs.lastGameSessionRefreshedInSecs = Date().time / 1000

        // Bundle must be stored before checkIfObveRel runs, which follows it.
        PrefGame.gameBundle = this.src ?: PrefGame.gameBundle

        TortaFen.getInstance().checkIfObveRel()

        // Force push token upload
        TortaFen.getInstance().updatePushToken()

        // Refresh inbox
        TortaFen.getInstance().inbox.refresh()

        //Callback for server external id

        val sessionLocalPrefs = PrefSession
        // Success is judged on the stored gameUserId, not this response's user id, and needs a
        // non-blank external id.
        if (sessionLocalPrefs.gameUserId > 0 && gameServer?.externalId?.isNotBlank() == true) {
            // GUID falls back to 0 when no game user was returned.
            tortaFenCallBack?.onUserAuthSuccess(gameUser?.guid ?: 0, sig)
        } else {
            tortaFenCallBack?.onUserAuthFailure(ApiError("Wrong GameUserID."))
        }

        // Fires after either outcome; a missing external id is sent as an empty string.
        tortaFenCallBack?.onServerChanged(gameServer?.externalId ?: "")

    }

}
