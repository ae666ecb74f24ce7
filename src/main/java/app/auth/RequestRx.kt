/*
 * Adapts Fuel HTTP requests to RxJava Singles. toStringSingle decodes the body as UTF-8 text
 * through toResultSingle. On subscription, toResultSingle runs the request in subscribeResult and
 * emits Fuel's Result, so HTTP failures arrive as a failure Result rather than through onError.
 */
package app.auth

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.response
import com.github.kittinunf.fuel.core.requests.tryCancel
import com.github.kittinunf.result.Result
import io.reactivex.Single
import io.reactivex.SingleEmitter

fun com.github.kittinunf.fuel.core.Request.toStringSingle() = this.toResultSingle(com.github.kittinunf.fuel.core.deserializers.StringDeserializer(Charsets.UTF_8))

fun com.github.kittinunf.fuel.core.Request.cancelRequest() {
    this.tryCancel()
}

fun <T: Any> com.github.kittinunf.fuel.core.Request.toResultSingle(deserializable: com.github.kittinunf.fuel.core.Deserializable<T>): Single<com.github.kittinunf.result.Result<T, FuelError>> {
    return Single.create { subscriber ->
        subscribeResult(deserializable, subscriber)
    }
}

fun <T: Any> com.github.kittinunf.fuel.core.Request.subscribeResult(
    deserializable: com.github.kittinunf.fuel.core.Deserializable<T>,
    subscriber: SingleEmitter<Result<T, FuelError>>
) {
    // response blocks the subscribing thread until the call finishes, and only the Result part of
    // the returned triple is kept.
    val (_, _, result) = response(deserializable)

    subscriber.onSuccess(result)

    subscriber.setCancellable{
        cancelRequest()
    }
}
