/*
 * Holds an arbitrary billing payload, optionally under a key. Each secondary constructor leaves
 * key null and builds value in one of three ways: it wraps a string under billing_data, parses a
 * JSONObject into a map, or takes a map as it is.
 */
package tortafen.octomobsdk.network.request.billing

import com.google.gson.Gson
import com.google.gson.ToNumberPolicy
import com.google.gson.annotations.SerializedName
import org.json.JSONObject
import java.util.HashMap

data class BillingTransitData(
    @SerializedName("key") var key: String? = null,
    @SerializedName("value") var value: Any
) {

    // Wraps the value under its key when a key is set
    var data: Any? = null
        get() = if (key != null) mapOf(key as String to value) else value
        set(data) {
            field = data
        }

    constructor(value: String) : this(null, mapOf("billing_data" to value))

    /**
     * LONG_OR_DOUBLE keeps whole numbers as Long instead of Gson's default Double, so 5 stays 5
     * and does not become 5.0.
     */
    constructor(json: JSONObject) : this(
        null, Gson()
            .newBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create()
            .fromJson(json.toString(), HashMap::class.java)
    )

    constructor(value: Map<String, Any>) : this(null, value)
}
