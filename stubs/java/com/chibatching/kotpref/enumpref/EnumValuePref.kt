// Stand-in for Kotpref's enum-support module (com.chibatching.kotpref:enum-support; the registry
// serves Kotpref itself but not this module): an enum preference stored by its name.
package com.chibatching.kotpref.enumpref

import com.chibatching.kotpref.KotprefModel
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

inline fun <reified T : Enum<T>> KotprefModel.enumValuePref(default: T, key: String? = null): ReadWriteProperty<KotprefModel, T> =
    EnumValuePref(T::class.java, default, key)

class EnumValuePref<T : Enum<T>>(private val type: Class<T>, private val default: T, private val key: String?) :
    ReadWriteProperty<KotprefModel, T> {

    override fun getValue(thisRef: KotprefModel, property: KProperty<*>): T {
        val name = thisRef.preferences.getString(key ?: property.name, null) ?: return default
        return type.enumConstants!!.firstOrNull { it.name == name } ?: default
    }

    override fun setValue(thisRef: KotprefModel, property: KProperty<*>, value: T) {
        thisRef.preferences.edit().putString(key ?: property.name, value.name).apply()
    }
}
