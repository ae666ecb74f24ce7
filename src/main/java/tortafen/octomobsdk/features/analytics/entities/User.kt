/*
 * Holds user and app context for the analytics payload, serialized by Gson under the keys in the
 * annotations. Setters store values for each field except userId, which can only come from the
 * constructor, and platformName, which setPlatformNameToAndroid fixes to "Android". equals and
 * hashCode cover all eight fields with the same 31-multiplier fold as the sibling entities, while
 * toString delegates its last step to StringFormatter.
 */
package tortafen.octomobsdk.features.analytics.entities

import util.MessageBuilder
import com.google.gson.annotations.SerializedName
import p.StringFormatter

class User(
    @SerializedName("country") private var country: String? = null,
    @SerializedName("user_id") private var userId: String? = null,
    @SerializedName("city") private var city: String? = null,
    @SerializedName("ads_id") private var adsId: String? = null,
    @SerializedName("bundle_id") private var bundleId: String? = null,
    @SerializedName("platform_name") private var platformName: String? = null,
    @SerializedName("lang") private var lang: String? = null,
    @SerializedName("user_agent") private var userAgent: String? = null) {

    fun setAdsId(adsId: String?) {
        this.adsId = adsId
    }

    fun setBundleId(bundleId: String?) {
        this.bundleId = bundleId
    }

    fun setCity(city: String?) {
        this.city = city
    }

    fun setCountry(country: String?) {
        this.country = country
    }

    fun setLang(lang: String?) {
        this.lang = lang
    }

    /**
     * Takes no argument; the platform name is always the literal "Android", overwriting any value
     * from the constructor.
     */
    fun setPlatformNameToAndroid() {
        this.platformName = "Android"
    }

    fun setUserAgent(userAgent: String?) {
        this.userAgent = userAgent
    }

    /**
     * Output follows the shape User(country=..., userId=..., ..., userAgent=...), matching the
     * field order used by equals and hashCode.
     */
    override fun toString(): String {

        val sb = MessageBuilder.create("User").append("(")
        sb.append("country=").append(country)
        sb.append(", userId=").append(userId)
        sb.append(", city=").append(city)
        sb.append(", adsId=").append(adsId)
        sb.append(", bundleId=").append(bundleId)
        sb.append(", platformName=").append(platformName)
        sb.append(", lang=").append(lang)
        sb.append(", userAgent=")

        // appends the user agent and the closing parenthesis, then builds the string
        return StringFormatter.format(sb, userAgent, ')')
    }

    /**
     * Stops at the first unequal field; two Users that differ only in userAgent, for example, are
     * unequal.
     */
    override fun equals(o: Any?): Boolean {
        if (o === this) return true
        if (o !is User) return false
        if (this.country != o.country) return false
        if (this.userId != o.userId) return false
        if (this.city != o.city) return false
        if (this.adsId != o.adsId) return false
        if (this.bundleId != o.bundleId) return false
        if (this.platformName != o.platformName) return false
        if (this.lang != o.lang) return false
        return this.userAgent == o.userAgent
    }

    /**
     * Starts at 0 and folds each field as result * 31 + hash, so a User with only country set
     * hashes to country.hashCode() times 31 to the seventh power, wrapped to Int.
     */
    override fun hashCode(): Int {
        var result = 0
        result = result * 31 + if (this.country == null) 0 else this.country!!.hashCode()
        result = result * 31 + if (this.userId == null) 0 else this.userId!!.hashCode()
        result = result * 31 + if (this.city == null) 0 else this.city!!.hashCode()
        result = result * 31 + if (this.adsId == null) 0 else this.adsId!!.hashCode()
        result = result * 31 + if (this.bundleId == null) 0 else this.bundleId!!.hashCode()
        result = result * 31 + if (this.platformName == null) 0 else this.platformName!!.hashCode()
        result = result * 31 + if (this.lang == null) 0 else this.lang!!.hashCode()
        result = result * 31 + if (this.userAgent == null) 0 else this.userAgent!!.hashCode()
        return result
    }

}
