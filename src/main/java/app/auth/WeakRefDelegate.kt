/*
 * Property delegate that holds its value weakly: reads yield null after garbage collection, and
 * writes wrap the new value afresh.
 */
package app.auth

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

class WeakRefDelegate<T>(value: WeakReference<T>) {

    private var ref = value

    operator fun getValue(thisRef: Any?, property: KProperty<*>) = ref.get()

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        ref = WeakReference(value)
    }
}
