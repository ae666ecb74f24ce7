/*
 * Factory for Platform that always returns a new AndroidPlatform.
 */
package com.tortafen.inbox

internal fun getPlatform(): Platform {
    return AndroidPlatform()
}
