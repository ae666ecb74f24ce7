// Stand-in for kotpref's livedata-support (com.chibatching.kotpref:livedata-support; not served by the
// registry): a LiveData that holds one preference of a model and follows its changes.
package com.chibatching.kotpref.livedata

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import com.chibatching.kotpref.KotprefModel
import kotlin.reflect.KProperty0

fun <T> KotprefModel.asLiveData(property: KProperty0<T>): LiveData<T> {
	val key = getPrefKey(property)
	val prefs = preferences
	return object : LiveData<T>() {
		private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changed ->
			if (changed == key) value = property.get()
		}

		override fun onActive() {
			value = property.get()
			prefs.registerOnSharedPreferenceChangeListener(listener)
		}

		override fun onInactive() {
			prefs.unregisterOnSharedPreferenceChangeListener(listener)
		}
	}
}
