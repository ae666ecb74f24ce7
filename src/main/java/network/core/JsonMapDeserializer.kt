/*
 * Converts a Gson element tree into plain values: objects become ordered string-keyed maps, arrays
 * become lists, and primitives become Boolean, String, Long or Double. deserialize starts the
 * recursion at the root and casts the result to a map.
 */
package network.core

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.internal.LinkedTreeMap
import java.lang.reflect.Type

class JsonMapDeserializer : JsonDeserializer<Map<String, Any>> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Map<String, Any>? {
        // A non-object root, such as an array, makes this cast throw.
        return toJavaValue(json) as Map<String, Any>?
    }

    fun toJavaValue(json: JsonElement): Any? {
        if (json.isJsonArray) {
            val l = mutableListOf<Any?>()
            json.asJsonArray.forEach {
                l.add(toJavaValue(it))
            }
            return l
        } else if (json.isJsonObject) {
            val o = LinkedTreeMap<String, Any?>()
            json.asJsonObject.entrySet().forEach {
                o[it.key] = toJavaValue(it.value)
            }
            return o
        } else if (json.isJsonPrimitive) {
            val p = json.asJsonPrimitive
            if (p.isBoolean) {
                return p.asBoolean
            } else if (p.isString) {
                return p.asString
            } else if (p.isNumber) {
                val num = p.asNumber
                // Whole numbers become Long and the rest stay Double, e.g. 3.0 gives 3 and 3.5
                // gives 3.5, so integers print without a fractional part.
                if (num.toDouble() == num.toLong().toDouble()) return num.toLong()
                else {
                    return num.toDouble()
                }
            }
        }
        // JSON null, and any primitive matching no branch above, yields null.
        return null
    }

}
