/*
 * Turns every HTTP response whose status is neither 2xx nor 304 into a thrown ApiFailure. The
 * exception carries the body text and the status code, so callers see these failures as
 * exceptions.
 */
package network.core

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import errors.ApiFailure

class ApiErrorInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response: Response = chain.proceed(request)
        // The status is compared as text: 204 passes, 304 passes, 404 throws.
        if (!response.code.toString().startsWith("2") && response.code.toString() != "304") {
            var error: Pair<String, Int>? = null
            try {
                error = Pair<String, Int>(response.body?.string() ?: "Api error", response.code)
            } catch (e: Throwable) {
            }
            // If reading the body failed, the message falls back to an empty string.
            if (error == null) {
                error = Pair<String, Int>("", response.code)
            }
            throw ApiFailure(error.first, error.second)
        }
        return response
    }

}
