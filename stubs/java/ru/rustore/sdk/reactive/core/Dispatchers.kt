// Stand-in for the RuStore reactive SDK (not served by the registry): the executors a Single
// can run on, and the handle that cancels a subscription.
package ru.rustore.sdk.reactive.core

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object Dispatchers {
    /** Background threads for blocking work such as binding services. */
    val io: Executor = Executors.newCachedThreadPool { Thread(it, "rustore-io").apply { isDaemon = true } }
}

fun interface Disposable {
    fun dispose()
}
