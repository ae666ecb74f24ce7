package app.auth

import java.lang.ref.WeakReference

inline fun <reified T: Any> weakRef() = WeakRefDelegate(WeakReference<T?>(null))
