/*
 * Builds a greeting string from the name of the platform that getPlatform returns.
 */
package com.tortafen.inbox

class Greeting {
    private val platform: Platform = getPlatform()

    fun greet(): String {
        return "Hello, ${platform.name}!"
    }
}
