/*
 * Builds a Kotlin mutable property reference from a class, a property name and a JVM getter
 * signature. The delegates' getValue and setValue calls take this reference.
 */
package tortafen.platform

import kotlin.jvm.internal.MutablePropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KMutableProperty1

object PropertyFactory {
    @JvmStatic
    fun createMutableProperty(clazz: Class<*>, name: String, signature: String, flags: Int): KMutableProperty1<*, *> {
        return Reflection.mutableProperty1(MutablePropertyReference1Impl(clazz, name, signature, flags))
    }
}
