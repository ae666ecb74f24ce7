package tortafen.octomobsdk.features.analytics.entities

import util.MessageBuilder
import com.google.gson.annotations.SerializedName

/**
 * Gson wrapper for the social, device and user blocks. Gson omits null parts by default, so a
 * fresh AnalyticsRegisterData serializes as an empty object.
 */
class AnalyticsRegisterData(
    @SerializedName("social") private var social: Social? = null,
    @SerializedName("device") private var device: Device? = null,
    @SerializedName("user") private var user: User? = null) {

    fun setDevice(device: Device?) {
        this.device = device
    }

    fun setSocial(social: Social?) {
        this.social = social
    }

    fun setUser(user: User?) {
        this.user = user
    }

    override fun toString(): String {

        // Reads AnalyticsRegisterData(social=..., device=..., user=...).
        val sb = MessageBuilder.create("AnalyticsRegisterData").append("(")
        sb.append("social=").append(social)
        sb.append(", device=").append(device)
        sb.append(", user=").append(user)
        sb.append(")")

        return sb.toString()
    }

    /**
     * Equal when all three parts are equal; two with all parts null are equal.
     */
    override fun equals(o: Any?): Boolean {
        if (o === this) return true
        if (o !is AnalyticsRegisterData) return false
        if (this.social != o.social) return false
        if (this.device != o.device) return false
        return this.user == o.user
    }

    /**
     * Null parts add 0, so an AnalyticsRegisterData with all three parts null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = 0
        // Order is social, device, user: hashes 1, 2, 3 give ((1*31)+2)*31+3 = 1026.
        result = result * 31 + if (this.social == null) 0 else this.social!!.hashCode()
        result = result * 31 + if (this.device == null) 0 else this.device!!.hashCode()
        result = result * 31 + if (this.user == null) 0 else this.user!!.hashCode()
        return result
    }

}
