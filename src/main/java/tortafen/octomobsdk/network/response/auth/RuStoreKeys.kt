/*
 * Holds an application id and a deep-link scheme that Gson reads from a server reply, with
 * equality and hashing based on both values. No code in this file stores or uses them.
 */
package tortafen.octomobsdk.network.response.auth

import com.google.gson.annotations.SerializedName

class RuStoreKeys(
	@field:SerializedName("applicationId")
	val applicationId: String? = null,

	@field:SerializedName("deepLinkScheme")
	val deepLinkScheme: String? = null
){

	override fun toString(): String {
		return "RuStoreKeys(applicationId=$applicationId, deepLinkScheme=$deepLinkScheme)"
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is RuStoreKeys) return false

		if (applicationId != other.applicationId) return false
		if (deepLinkScheme != other.deepLinkScheme) return false

		return true
	}

	/**
	 * Combines the two hashes as 31 * a + b, with 0 for a null field, matching equals.
	 */
	override fun hashCode(): Int {
		var result = applicationId?.hashCode() ?: 0
		result = 31 * result + (deepLinkScheme?.hashCode() ?: 0)
		return result
	}
}
