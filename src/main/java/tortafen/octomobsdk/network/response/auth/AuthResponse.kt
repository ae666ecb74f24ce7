/*
 * Holds an authentication reply that Gson fills from JSON keys such as auth_token, exp and
 * refresh_token, and copies it into the shared session and user preference stores. saveToPrefs is
 * the only way out of the object. It overwrites the stored token, expiry and refresh token with
 * whatever this object holds, stamps the refresh time, and sets the inbox token from the nested
 * inbox data. equals and hashCode compare all five fields.
 */
package tortafen.octomobsdk.network.response.auth

import android.util.Log
import com.google.gson.annotations.SerializedName
import java.util.Date
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.isDebugMode
import tortafen.octomobsdk.network.response.auth.inbox.InboxAuthData
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser

class AuthResponse internal constructor(

	@field:SerializedName("auth_token")
	private val authToken: String? = null,

	@field:SerializedName("exp")
	private val expiration: Long = 0,

	@field:SerializedName("refresh_token")
	private val refreshToken: String? = null,

	@field:SerializedName("unique_user_id")
	private val uniqueUserId: String? = null,

	@field:SerializedName("inbox")
	private val inbox: InboxAuthData? = null
) {

	fun saveToPrefs() {
		if (TortaFen.getInstance().isDebugMode()) {
			// the token itself is never written to the log
			Log.v("AUTH", "authToken=${if (authToken != null) "***" else null}")
		}
		// A null token or refresh token is written as null, so it clears any earlier stored value
		// rather than keeping it.
		PrefSession.authToken = authToken
		PrefSession.exp = expiration
		PrefSession.refreshToken = refreshToken
		// A missing unique_user_id leaves the stored client id untouched, unlike the session
		// fields around it.
		if(uniqueUserId != null){
			PrefUser.internalClientId = uniqueUserId
		}
		// Stored in whole seconds by integer division, so a millisecond time of 12345678 becomes
		// 12345.
		PrefSession.lastAuthTokenRefreshedInSecs = Date().time/1000
		// A null inbox also clears the stored inbox token.
		PrefSession.inboxToken = inbox?.token
	}

	override fun toString(): String {
		return "AuthResponse(authToken=$authToken, exp=$expiration, refreshToken=$refreshToken, uniqueUserId=$uniqueUserId, inbox=$inbox)"
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is AuthResponse) return false

		if (authToken != other.authToken) return false
		if (expiration != other.expiration) return false
		if (refreshToken != other.refreshToken) return false
		if (uniqueUserId != other.uniqueUserId) return false
		if (inbox != other.inbox) return false

		return true
	}

	override fun hashCode(): Int {
		var result = authToken?.hashCode() ?: 0
		result = 31 * result + expiration.hashCode()
		result = 31 * result + (refreshToken?.hashCode() ?: 0)
		result = 31 * result + (uniqueUserId?.hashCode() ?: 0)
		result = 31 * result + (inbox?.hashCode() ?: 0)
		return result
	}
}
