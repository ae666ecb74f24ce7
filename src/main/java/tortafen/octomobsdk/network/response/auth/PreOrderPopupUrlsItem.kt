/*
 * Holds one locale and URL pair from a popup URL list. FuckGp joins the two into a single stored
 * string, and the equals and hashCode here let its array comparison match items by value.
 */
package tortafen.octomobsdk.network.response.auth

import com.google.gson.annotations.SerializedName

class PreOrderPopupUrlsItem(
	@field:SerializedName("locale")
	val locale: String? = null,

	@field:SerializedName("url")
	val url: String? = null
) {
	override fun toString(): String {
		return "PreOrderPopupUrlsItem(locale=$locale, url=$url)"
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is PreOrderPopupUrlsItem) return false

		if (locale != other.locale) return false
		if (url != other.url) return false

		return true
	}

	/**
	 * Computed as 31 * hash(locale) + hash(url), with 0 for null.
	 */
	override fun hashCode(): Int {
		var result = locale?.hashCode() ?: 0
		result = 31 * result + (url?.hashCode() ?: 0)
		return result
	}
}
