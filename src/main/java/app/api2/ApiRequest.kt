/*
 * Coroutine helpers that await a Deferred API call on the IO dispatcher and pass its value to a
 * block on the main thread. When the call fails, launchRequestWithErrorHandler tries to read the
 * exception message as a JSON ErrorResponse. It then builds an ApiFailure and sends it through
 * handleApiError, which deals with two codes itself and passes every other code to the caller's
 * errorBack.
 */
package app.api2

import android.util.Log
import app.api.TortaFenApi
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tortafen.common.network.ErrorResponse
import tortafen.octomobsdk.TortaFen
import errors.ApiFailure

/**
 * Codes 1229 and 401 never reach errorBack. 1229 logs the user out, and 401 hands TokenRefresher
 * to the API's updateBaseUrl.
 */
fun handleApiError(err: ApiFailure, errorBack: (ApiFailure) -> Unit) {
    Log.w("ApiError", err.code.toString())
    when (err.code) {
        1229 -> {
            TortaFen.getInstance().auth.logout()
        }
        401 -> {
            TortaFenApi.updateBaseUrl("https://auth.", TokenRefresher)
        }
        else -> {
            errorBack.invoke(ApiFailure(err.localizedMessage, err.code))
        }
    }
}

fun <T> Deferred<T>.launchRequest(block: suspend (T) -> Unit): Job {
    // Each call creates a new main-dispatcher scope, so the returned Job is the only way to cancel
    // it. Failures are only printed.
    return CoroutineScope(Dispatchers.Main).launch {

        try {
            block.invoke(withContext(Dispatchers.IO) { await() })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}


fun <T> Deferred<T>.launchRequestWithErrorHandler(
    block: suspend (T) -> Unit,
    errorBack: (ApiFailure) -> Unit
): Job {
    return CoroutineScope(Dispatchers.Main).launch {

        try {
            block.invoke(withContext(Dispatchers.IO) { await() })
        } catch (e: Throwable) {
            e.printStackTrace()


            try {
                val response = Gson().fromJson(e.message, ErrorResponse::class.java)
                Log.e("ApiError", response?.toString() ?: "")

                val err = response.error
                val errFail = ApiFailure(
                    err?.localizedMessage ?: "Failed to parse error",
                    err?.code ?: null
                )
                handleApiError(errFail, errorBack)
            } catch (parseException: Exception) {
                parseException.printStackTrace()

                // This branch runs when the message cannot be read as an ErrorResponse. A thrown
                // ApiFailure keeps its own code, and any other throwable becomes an ApiFailure
                // with a null code.
                if(e !is ApiFailure) {
                    errorBack.invoke(ApiFailure(e.localizedMessage, null))
                } else {
                    handleApiError(e, errorBack)
                }
            }
        }
    }
}
