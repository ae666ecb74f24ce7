/*
 * Supplies the Platform name as a fixed label followed by the device's Android SDK level.
 */
package com.tortafen.inbox

import android.os.Build

internal class AndroidPlatform : Platform {
    override val name: String = "Android-Хуёид ${Build.VERSION.SDK_INT}"
}
