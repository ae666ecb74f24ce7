/*
 * Carries edge-padding settings from a server reply, a system name plus four integer insets, and
 * saveToPrefs writes them into the shared UI preferences.
 */
package tortafen.octomobsdk.network.response.auth

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefUI

/**
 * Defaults apply only when a key is absent; an explicit JSON null makes Gson set the field to
 * null, which is why saveToPrefs repeats the defaults.
 */
class EdgesPaddings(
	@field:SerializedName("system")
	private val system: String? = "shortEdges",

	@field:SerializedName("left")
	private val left: Int? = 0,

	@field:SerializedName("top")
	private val top: Int? = 0,

	@field:SerializedName("right")
	private val right: Int? = 0,

	@field:SerializedName("bottom")
	private val bottom: Int? = 0,
) {
	fun saveToPrefs() {
		// Each null falls back to the same value as its constructor default, so a null left stores
		// 0 and a null system stores shortEdges.
		PrefUI.edgesSystem = system ?: "shortEdges"
		PrefUI.edgesLeft = left ?: 0
		PrefUI.edgesTop = top ?: 0
		PrefUI.edgesRight = right ?: 0
		PrefUI.edgesBottom = bottom ?: 0
	}

	override fun toString(): String {
		return "EdgesPaddings(system=$system, left=$left, top=$top, right=$right, bottom=$bottom)"
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is EdgesPaddings) return false

		if (system != other.system) return false
		if (left != other.left) return false
		if (top != other.top) return false
		if (right != other.right) return false
		if (bottom != other.bottom) return false

		return true
	}

	/**
	 * Each field is folded in as 31 * result + hash, with 0 for null, keeping equal objects equal
	 * in hash.
	 */
	override fun hashCode(): Int {
		var result = system?.hashCode() ?: 0
		result = 31 * result + (left?.hashCode() ?: 0)
		result = 31 * result + (top?.hashCode() ?: 0)
		result = 31 * result + (right?.hashCode() ?: 0)
		result = 31 * result + (bottom?.hashCode() ?: 0)
		return result
	}
}
