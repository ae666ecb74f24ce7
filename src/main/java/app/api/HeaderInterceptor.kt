/*
 * Stamps each outgoing request with identifying headers, then forwards it down the OkHttp chain.
 * These cover the user, advertising, analytics and Android device IDs, the client platform and the
 * system HTTP agent. Values are read again on every request, so any change to them applies to the
 * next call.
 */
package app.api

import android.provider.Settings
import com.my.tracker.MyTracker
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefUser
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class HeaderInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val requestBuilder = request.newBuilder()
        // Nullable values fall back to an empty string, so each header is still sent. addHeader
        // appends rather than replaces, so a header of the same name already on the request is
        // kept as well.
        requestBuilder
            .addHeader("Octo-Unique-User-ID", PrefUser.internalClientId ?: "")
            .addHeader("Octo-Advertising-ID", PrefUser.adverstingClientId ?: "")
            .addHeader("Octo-Client-Version", "1.7.31")
            .addHeader("Octo-Client-Platform", PrefGame.getStoreName())
            .addHeader("Octo-AppsFlyer-ID", PrefAnalytics.AppsFlyerUID)
            .addHeader("Octo-MyTracker-Id", MyTracker.getInstanceId(TortaFen.getInstance().application))
            .addHeader("Octo-AppMetrica-DeviceId-Hash", PrefAnalytics.appMetricaDeviceIdHash ?: "")
            .addHeader("Octo-Firebase-AppInstanceID", PrefAnalytics.FirebaseAppInstanceId)
            .addHeader("Octo-Device-ID", Settings.Secure.getString(TortaFen.getInstance().application.contentResolver, Settings.Secure.ANDROID_ID))
            .addHeader("User-Agent", System.getProperty("http.agent"))
        request = requestBuilder.build()

        return chain.proceed(request)
    }
}
