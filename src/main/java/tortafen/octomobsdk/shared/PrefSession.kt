/*
 * Keeps session state in persisted key-value preferences through Kotpref: auth and refresh tokens
 * with expiry, login state, the chosen game, server and user, the game session key, signature and
 * timestamps, and inbox access.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.enumpref.enumValuePref
import java.util.Date

object PrefSession : KotprefModel() {
    var authToken: String? by nullableStringPref()
    var refreshToken: String? by nullableStringPref()
    var exp: Long by longPref(0)
    /**
     * Stored in seconds, not milliseconds; the default is computed once, when PrefSession is first
     * initialized, not on each read.
     */
    var lastAuthTokenRefreshedInSecs: Long by longPref(Date().time / 1_000)
    var loginState by enumValuePref(LoginState.NONE)
    var gameId: Long by longPref(0)
    var gameServerId: Long by longPref(0)
    var gameServerExternalId: String? by nullableStringPref()
    var gameUserId: Long by longPref(0)
    var gameUserGUID: Long by longPref(0)
    var gameIsAdult: Boolean by booleanPref(true)
    var gameSessionKey: String? by nullableStringPref()
    var gameSig: String? by nullableStringPref()
    var gameTs: Int by intPref(0)
    /**
     * The default reads gameTs once, at initialization, and adds an hour; a stored gameTs of 1000
     * gives a default of 4600.
     */
    var gameExp: Int by intPref(gameTs + 3600)
    var lastGameSessionRefreshedInSecs: Long by longPref(Date().time / 1_000)
    var enableLoginCallbackOnStart: Boolean by booleanPref(false)

    var inboxURI: String? by nullableStringPref()
    var inboxToken: String? by nullableStringPref()
}
