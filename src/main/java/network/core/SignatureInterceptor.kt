/*
 * Signs each outgoing request with a digest from sha256Hex, sent in an Octo-Signature header. The
 * digest input is built by concatenating four parts in order. First come the sorted octo- headers
 * as lowercase name=value pairs. Next come path segments marked !secured!, with the marker
 * stripped. Then come the sorted top-level JSON body entries as key=value pairs. Last is the SDK
 * secret key. The marker is also removed from the URL that is actually sent.
 */
package network.core

import android.util.Log
import app.api2.sha256Hex
import com.google.gson.GsonBuilder
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.isDebugMode
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import java.util.Locale

class SignatureInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val headers = arrayListOf<String>()
        val securePath = arrayListOf<String>()
        val bodyData = arrayListOf<String>()

        val tokenSecret = TortaFen.getInstance().secretKey
        //headers
        val request = chain.request()
        request.headers.toMultimap().entries.forEach {
            if (it.key.startsWith("octo-", true))
                // Only the first value of a repeated header is signed.
                headers.add("${it.key.lowercase(Locale.US)}=${it.value.first()}")
        }
        //secure path
        request.url.encodedPathSegments.forEach {
            if (it.startsWith("!secured!"))
                securePath.add(it.replace("!secured!", ""))
        }
        // The replace runs on the whole URL string, so the marker is removed from every part of
        // the URL, not just the path.
        val newRequest = request.newBuilder().url(request.url.toString().replace("!secured!", "")).build()
        //secure body
        val body = request.body
        if (body != null && body.contentLength() != 0L) {
            val gson =
                GsonBuilder().registerTypeAdapter(ObjectMapTypeToken().type, JsonMapDeserializer())
                    .create()
            val mapType = MapTypeToken().type
            val bufferedSink = Buffer()
            body.writeTo(bufferedSink)
            // The body must be a JSON object; each value is signed in its toString form.
            val data : Map<String, Any> = gson.fromJson(bufferedSink.readUtf8(), mapType)
            data.entries.forEach {
                bodyData.add("${it.key}=${it.value}")
            }

        }
        val encode = headers.sorted().joinToString("") + securePath.joinToString("") + bodyData.sorted().joinToString("") + tokenSecret
        if(TortaFen.getInstance().isDebugMode()) Log.d("SecureInterceptor", "Signature: ${encode.sha256Hex()}")
        return chain.proceed(
            newRequest.newBuilder()
                    .addHeader("Octo-Signature", encode.sha256Hex())
                .build()
        )
    }
}
