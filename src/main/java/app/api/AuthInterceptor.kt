/*
 * Attaches the stored session token as a bearer Authorization header to each request, then passes
 * it down the OkHttp chain.
 */
package app.api

import tortafen.octomobsdk.shared.PrefSession
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class AuthInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val requestBuilder = request.newBuilder()
        // A null token still produces the header, with nothing after "Bearer".
        requestBuilder.addHeader("Authorization", "Bearer " + (PrefSession.authToken ?: ""))
        request = requestBuilder.build()

        return chain.proceed(request)
    }
}
