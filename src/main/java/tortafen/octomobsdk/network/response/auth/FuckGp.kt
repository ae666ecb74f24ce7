/*
 * Carries payment-related display settings from a server reply, and saveToPrefs copies them into
 * the shared support preferences. Each field is written only when present, so a missing value
 * leaves the stored one unchanged. Popup URL items are flattened to locale|url strings and replace
 * the whole stored list. equals and hashCode treat the array by its contents rather than by
 * identity.
 */
package tortafen.octomobsdk.network.response.auth

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefSupport

class FuckGp(
	@field:SerializedName("show_proceed_button")
	private val showProceedButton: Boolean? = true,

	@field:SerializedName("pay_error_fallback_url")
	private val payErrorFallbackUrl: String? = null,

	@field:SerializedName("pre_order_popup_urls")
	private val preOrderPopupUrls: Array<PreOrderPopupUrlsItem>? = null,

	@field:SerializedName("is_full_screen")
	private val isFullScreen: Boolean? = false
)
{
	fun saveToPrefs() {
		payErrorFallbackUrl?.let { PrefSupport.payErrorFallbackUrl = it }
		// A present array, even an empty one, clears the stored list first. An item with locale en
		// and url u becomes en|u, and a null part is written as the text null.
		preOrderPopupUrls?.let {
			PrefSupport.preOrderPopupUrls.clear()
			PrefSupport.preOrderPopupUrls.addAll(preOrderPopupUrls.map {
				"${it.locale}|${it.url}"
			})
		}
		showProceedButton?.let { PrefSupport.showProceedButton = it }
		isFullScreen?.let { PrefSupport.isFuckGpFullScreen = it }
	}
	override fun toString(): String {
		return "FuckGp(showProceedButton=$showProceedButton, payErrorFallbackUrl=$payErrorFallbackUrl, " +
				"preOrderPopupUrls=${preOrderPopupUrls?.contentToString()}, isFullScreen=$isFullScreen)"
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is FuckGp) return false

		if (showProceedButton != other.showProceedButton) return false
		if (payErrorFallbackUrl != other.payErrorFallbackUrl) return false
		// Compares the arrays element by element with PreOrderPopupUrlsItem.equals, and two null
		// arrays count as equal.
		if (!preOrderPopupUrls.contentEquals(other.preOrderPopupUrls)) return false
		if (isFullScreen != other.isFullScreen) return false

		return true
	}

	override fun hashCode(): Int {
		var result = showProceedButton?.hashCode() ?: 0
		result = 31 * result + (payErrorFallbackUrl?.hashCode() ?: 0)
		result = 31 * result + (preOrderPopupUrls?.contentHashCode() ?: 0)
		result = 31 * result + (isFullScreen?.hashCode() ?: 0)
		return result
	}
}
