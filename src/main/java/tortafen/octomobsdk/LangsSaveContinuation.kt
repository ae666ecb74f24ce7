/*
 * Writes a languages response into preferences, clears the first-launch flag, then runs the
 * optional callback, in that order.
 */
package tortafen.octomobsdk

import tortafen.octomobsdk.network.response.locales.LangsResponse
import tortafen.octomobsdk.shared.PrefAnalytics

internal class LangsSaveContinuation(private val response: LangsResponse, private val onDone: (() -> Unit)?) {

	fun save() {
		response.applyToPrefs()
		PrefAnalytics.isFirstLaunch = false
		onDone?.invoke()
	}
}
