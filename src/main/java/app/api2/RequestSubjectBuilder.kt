package app.api2

import android.content.Context
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser

object RequestSubjectBuilder {
	/** Subject of a new support request: the game, the platform and who writes. */
	fun buildSubject(context: Context): String {
		val appName = context.applicationInfo.loadLabel(context.packageManager)
		// Uses the email if it is not blank, otherwise the internal client id, otherwise an empty
		// string.
		return "$appName (Android) - user ${PrefSession.gameUserGUID}, ${PrefUser.email.ifBlank { PrefUser.internalClientId ?: "" }}"
	}
}
