/*
 * Holds two flags from a server reply about adding the auth token to support links and to
 * community links. Both default to true when the key is absent from the JSON.
 */
package tortafen.octomobsdk.network.response.auth

import com.google.gson.annotations.SerializedName

/**
 * An explicit JSON null leaves a flag null rather than true, and equals then treats null and true
 * as different values.
 */
class SupportKeys(
	@field:SerializedName("useAuthToken4SupportLinks")
	val useAuthToken4SupportLinks: Boolean? = true,

	@field:SerializedName("useAuthToken4CommunityLinks")
	val useAuthToken4CommunityLinks: Boolean? = true
) {

	override fun toString(): String {
		return "SupportKeys(useAuthToken4SupportLinks=$useAuthToken4SupportLinks, useAuthToken4CommunityLinks=$useAuthToken4CommunityLinks)"
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is SupportKeys) return false

		if (useAuthToken4SupportLinks != other.useAuthToken4SupportLinks) return false
		if (useAuthToken4CommunityLinks != other.useAuthToken4CommunityLinks) return false

		return true
	}

	/**
	 * Folds the two nullable flags as 31 * a + b, using 0 for null.
	 */
	override fun hashCode(): Int {
		var result = useAuthToken4SupportLinks?.hashCode() ?: 0
		result = 31 * result + (useAuthToken4CommunityLinks?.hashCode() ?: 0)
		return result
	}
}
