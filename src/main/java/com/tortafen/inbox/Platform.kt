/*
 * Contract for any type that reports a display name for the running platform.
 */
package com.tortafen.inbox

interface Platform {
    val name: String
}
