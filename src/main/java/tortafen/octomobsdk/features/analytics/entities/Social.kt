/*
 * Holds the social-login profile for the analytics payload, serialized by Gson under the keys in
 * the annotations. Most fields have setters that store the caller's value, including null;
 * birthday, ageRange and age have no setter here and can only come from the constructor or be
 * blanked by the clear methods. equals, hashCode and toString each cover all eleven fields.
 */
package tortafen.octomobsdk.features.analytics.entities

import com.google.gson.annotations.SerializedName

class Social(@SerializedName("access_token")private var accessToken: String? = null,
             @SerializedName("birthday") private var birthday: String? = null,
             @SerializedName("age_range") private var ageRange: String? = null,
             @SerializedName("gender") private var gender: String? = null,
             @SerializedName("name") private var name: String? = null,
             @SerializedName("nickname") private var nickname: String? = null,
             @SerializedName("id") private var id: String? = null,
             @SerializedName("first_name") private var firstName: String? = null,
             @SerializedName("platform") private var platform: String? = null,
             @SerializedName("email") private var email: String? = null,
             @SerializedName("age") private var age: String? = null) {

    /**
     * Sets age to an empty string rather than null, so Gson still writes the "age" key with an
     * empty value instead of dropping it, and equals treats a cleared Social as different from one
     * where age was never set.
     */
    fun clearAge() {
        this.age = ""
    }

    /**
     * Same empty-string blanking as clearAge, applied to ageRange.
     */
    fun clearAgeRange() {
        this.ageRange = ""
    }

    /**
     * Same empty-string blanking as clearAge, applied to birthday.
     */
    fun clearBirthday() {
        this.birthday = ""
    }

    fun setAccessToken(accessToken: String?) {
        this.accessToken = accessToken
    }

    fun setEmail(email: String?) {
        this.email = email
    }

    fun setFirstName(firstName: String?) {
        this.firstName = firstName
    }

    fun setGender(gender: String?) {
        this.gender = gender
    }

    fun setId(id: String?) {
        this.id = id
    }

    fun setName(name: String?) {
        this.name = name
    }

    fun setNickname(nickname: String?) {
        this.nickname = nickname
    }

    fun setPlatform(platform: String?) {
        this.platform = platform
    }

    /**
     * Returns false at the first field that differs, checking accessToken first; two profiles with
     * identical details but different tokens are unequal.
     */
    override fun equals(o: Any?): Boolean {
        if (o === this) return true
        if (o !is Social) return false
        if (this.accessToken != o.accessToken) return false
        if (this.birthday != o.birthday) return false
        if (this.ageRange != o.ageRange) return false
        if (this.gender != o.gender) return false
        if (this.name != o.name) return false
        if (this.nickname != o.nickname) return false
        if (this.id != o.id) return false
        if (this.firstName != o.firstName) return false
        if (this.platform != o.platform) return false
        if (this.email != o.email) return false
        return this.age == o.age
    }

    /**
     * Same 31-multiplier fold as the other entities, visiting fields in declaration order;
     * reordering these lines would change every hash value.
     */
    override fun hashCode(): Int {
        var result = 0
        result = result * 31 + if (this.accessToken == null) 0 else this.accessToken!!.hashCode()
        result = result * 31 + if (this.birthday == null) 0 else this.birthday!!.hashCode()
        result = result * 31 + if (this.ageRange == null) 0 else this.ageRange!!.hashCode()
        result = result * 31 + if (this.gender == null) 0 else this.gender!!.hashCode()
        result = result * 31 + if (this.name == null) 0 else this.name!!.hashCode()
        result = result * 31 + if (this.nickname == null) 0 else this.nickname!!.hashCode()
        result = result * 31 + if (this.id == null) 0 else this.id!!.hashCode()
        result = result * 31 + if (this.firstName == null) 0 else this.firstName!!.hashCode()
        result = result * 31 + if (this.platform == null) 0 else this.platform!!.hashCode()
        result = result * 31 + if (this.email == null) 0 else this.email!!.hashCode()
        result = result * 31 + if (this.age == null) 0 else this.age!!.hashCode()
        return result
    }

    /**
     * Builds the text with a plain StringBuilder and includes accessToken and email as stored, so
     * logging a Social writes the token out.
     */
    override fun toString(): String {

        val sb = StringBuilder()
        sb.append("Social(")
        sb.append("accessToken=").append(accessToken)
        sb.append(", birthday=").append(birthday)
        sb.append(", ageRange=").append(ageRange)
        sb.append(", gender=").append(gender)
        sb.append(", name=").append(name)
        sb.append(", nickname=").append(nickname)
        sb.append(", id=").append(id)
        sb.append(", firstName=").append(firstName)
        sb.append(", platform=").append(platform)
        sb.append(", email=").append(email)
        sb.append(", age=").append(age)
        sb.append(")")

        return sb.toString()
    }

}
