/*
 * Gson helpers; fromJson captures the full generic type through a TypeToken subclass, so nested
 * generic types keep their element types.
 */
package com.tortafen.inbox.tools

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal inline fun <reified T> T.toJSON(): String {
    return Gson().toJson(this)
}

inline fun <reified T> Gson.fromJson(json: String) =
    this.fromJson<T>(json, object : TypeToken<T>() {}.type)
