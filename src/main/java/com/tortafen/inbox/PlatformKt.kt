package com.tortafen.inbox

/**
 * Android implementation of the expected getPlatform declaration.
 */
internal actual fun getPlatform(): Platform {
    return AndroidPlatform()
}
