// Stand-in for the RuStore reactive SDK (not served by the registry): a source of one value that
// runs when subscribed, on the dispatcher given to subscribeOn (else on the subscribing thread).
package ru.rustore.sdk.reactive.single

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import ru.rustore.sdk.reactive.core.Disposable

class Single<T> internal constructor(
    internal val source: (SingleEmitter<T>) -> Unit,
    internal val dispatcher: Executor? = null
) {
    companion object {
        fun <T> create(source: (SingleEmitter<T>) -> Unit): Single<T> = Single(source)
    }
}

fun <T> Single<T>.subscribeOn(dispatcher: Executor): Single<T> = Single(source, dispatcher)

/** Runs the source; delivers its first outcome (a success may carry null) unless disposed before. */
fun <T> Single<T>.subscribe(onError: (Throwable) -> Unit = {}, onSuccess: (T?) -> Unit = {}): Disposable {
    val finished = AtomicBoolean(false)
    val subscription = Disposable { finished.set(true) }
    val emitter = object : SingleEmitter<T> {
        override fun success(value: T) {
            if (finished.compareAndSet(false, true)) onSuccess(value)
        }

        override fun error(error: Throwable) {
            if (finished.compareAndSet(false, true)) onError(error)
        }
    }
    val run = Runnable {
        try {
            source(emitter)
        } catch (e: Throwable) {
            emitter.error(e)
        }
    }
    dispatcher?.execute(run) ?: run.run()
    return subscription
}
