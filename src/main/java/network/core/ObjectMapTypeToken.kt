/*
 * Captures the Map<String, Any> type, used as the key for registering a Gson deserializer.
 */
package network.core

import com.google.gson.reflect.TypeToken

class ObjectMapTypeToken : TypeToken<Map<String, Any>>()
