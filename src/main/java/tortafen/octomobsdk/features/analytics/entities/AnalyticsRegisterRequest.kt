/*
 * Describes one analytics register request as Gson serializes it: a type code under "t", an
 * AnalyticsRegisterData payload under "d", a version under "v" and a millisecond timestamp under
 * "ts". Defaults supply an empty payload, the built-in version string and the creation time from
 * Date, leaving the type null until setType is called. equals and hashCode cover all four fields,
 * so two requests with the same type and data but built in different milliseconds are unequal.
 */
package tortafen.octomobsdk.features.analytics.entities

import util.MessageBuilder
import com.google.gson.annotations.SerializedName
import java.util.Date

class AnalyticsRegisterRequest(
    @SerializedName("t") private var type: Int? = null,
    @SerializedName("d") private var data: AnalyticsRegisterData? = AnalyticsRegisterData(),
    @SerializedName("v") private var version: String? = "1.7.31",
    @SerializedName("ts") private var timestamp: Long? = Date().time) {

    fun setType(type: Int?) {
        this.type = type
    }

    fun setData(data: AnalyticsRegisterData?) {
        this.data = data
    }

    override fun toString(): String {

        val sb = MessageBuilder.create("AnalyticsRegisterRequest").append("(")
        sb.append("T=").append(type)
        sb.append(", D=").append(data)
        sb.append(", V=").append(version)
        sb.append(", ts=").append(timestamp)
        sb.append(")")

        return sb.toString()
    }

    override fun equals(o: Any?): Boolean {
        if (o === this) return true
        if (o !is AnalyticsRegisterRequest) return false
        if (this.type != o.type) return false
        if (this.data != o.data) return false
        if (this.version != o.version) return false
        return this.timestamp == o.timestamp
    }

    override fun hashCode(): Int {
        var result = 0
        result = result * 31 + if (this.type == null) 0 else this.type!!.hashCode()
        result = result * 31 + if (this.data == null) 0 else this.data!!.hashCode()
        result = result * 31 + if (this.version == null) 0 else this.version!!.hashCode()
        result = result * 31 + if (this.timestamp == null) 0 else this.timestamp!!.hashCode()
        return result
    }

}
