package app.auth

import java.lang.ref.WeakReference

/**
 * Starts empty, so reads return null until a value is set.
 */
inline fun <reified T: Any> weakRef() = WeakRefDelegate(WeakReference<T?>(null))

/**
 * Makes the empty weak-reference delegates that PlatformHandler and PlatformManager use.
 */
object WeakRefFactory {
    fun create() = weakRef<Any>()
}
