/*
 * Backs a Fragment's properties with its arguments Bundle, using the property name as the key. A
 * write puts the value into the Bundle with the put method matching the value's runtime type,
 * creating and attaching a Bundle first if the fragment has none. A read fetches the entry under
 * the same key and keeps the first non-null result in the delegate.
 */
package app.inform

import android.os.Binder
import android.os.Bundle
import android.os.Parcelable
import androidx.core.app.BundleCompat
import androidx.fragment.app.Fragment
import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ArgumentProperty<T : Any> : ReadWriteProperty<Fragment, T> {
    private var value: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // The cache fills only once a non-null value is read, so until then each call goes back to
        // the Bundle.
        if (value == null) {
            // Reading before any argument was written throws, because no Bundle is created on the
            // read path.
            val args = thisRef.arguments
                ?: throw IllegalStateException("Cannot read property ${property.name} if no arguments have been set")
            @Suppress("UNCHECKED_CAST")
            value = args.get(property.name) as T
        }
        return value ?: throw IllegalStateException("Property ${property.name} could not be read")
    }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        // A new Bundle is attached to the fragment, so later writes and reads through any delegate
        // share it.
        val args = if (thisRef.arguments == null) Bundle().also { b -> thisRef.arguments = b } else thisRef.arguments
        val key = property.name
        // Order matters: String comes before CharSequence and Serializable, and Bundle before
        // Parcelable, because a value matches only the first branch that fits it. Types that no
        // branch matches, such as Boolean or Double, throw IllegalStateException.
        when (value) {
            is String -> args?.putString(key, value)
            is Int -> args?.putInt(key, value)
            is Short -> args?.putShort(key, value)
            is Long -> args?.putLong(key, value)
            is Byte -> args?.putByte(key, value)
            is ByteArray -> args?.putByteArray(key, value)
            is Char -> args?.putChar(key, value)
            is CharArray -> args?.putCharArray(key, value)
            is CharSequence -> args?.putCharSequence(key, value)
            is Float -> args?.putFloat(key, value)
            is Bundle -> args?.putBundle(key, value)
            is Binder -> args?.let { b -> BundleCompat.putBinder(b, key, value) }
            is Parcelable -> args?.putParcelable(key, value)
            is Serializable -> args?.putSerializable(key, value)
            else -> throw IllegalStateException("Type ${value.javaClass.canonicalName} of property ${property.name} is not supported")
        }
    }
}
