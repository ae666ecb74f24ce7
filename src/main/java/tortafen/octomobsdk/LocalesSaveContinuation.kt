/*
 * Saves a locales map as JSON in preferences and stamps the save time. It then runs the caller's
 * callback and every callback queued on the TortaFen instance, empties that queue and lowers its
 * updating flag.
 */
package tortafen.octomobsdk

import com.google.gson.Gson
import java.util.Date
import tortafen.octomobsdk.shared.PrefLocales

internal class LocalesSaveContinuation(
	private val locales: Map<*, *>,
	private val onDone: (() -> Unit)?,
	private val tortaFen: TortaFen
) {

	fun save() {
		PrefLocales.localesMap = Gson().toJson(locales)
		val newSince = PrefLocales.gmtDateFormat.format(Date())
		// " GMT" is added only when the formatter's output lacks "GMT", so the stored time carries
		// the zone marker once.
		PrefLocales.lastModifiedSince = newSince + if (newSince.contains("GMT")) "" else " GMT"

		onDone?.invoke()
		tortaFen.localesOnDones.forEach { it?.invoke() }
		tortaFen.localesOnDones.clear()
		tortaFen.localesUpdating = false
	}
}
