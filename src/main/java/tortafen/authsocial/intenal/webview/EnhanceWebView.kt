/*
 * A JavaScript-enabled WebView whose client forwards page starts and navigation requests to a
 * single urlListener, and that listener decides whether each navigation is taken over.
 */
package tortafen.authsocial.intenal.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A WebView that tells its [urlListener] about each page start and navigation.
 */
@SuppressLint("SetJavaScriptEnabled")
class EnhanceWebView(context: Context) : WebView(context) {
    var urlListener: UrlListener? = null

    interface UrlListener {
        fun onPageStarted(view: WebView, url: String)
        fun shouldOverrideUrl(view: WebView, url: String, request: Uri): Boolean
    }

    init {
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // Nothing is forwarded while urlListener is null.
                urlListener?.onPageStarted(view, url)
            }

            // With no listener set, false lets the WebView load the link itself; the listener gets
            // the URL both as text and as the Uri.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                urlListener?.shouldOverrideUrl(view, request.url.toString(), request.url) ?: false
        }
    }
}
