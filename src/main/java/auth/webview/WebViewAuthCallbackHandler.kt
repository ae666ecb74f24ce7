/*
 * Listens for URL events from an enhanced WebView and passes the authorization code to the
 * callback when a URL carries one. Page-start events are ignored.
 */
package auth.webview

import android.net.Uri
import android.webkit.WebView
import app.auth.extractCode
import tortafen.authsocial.intenal.webview.EnhanceWebView

class WebViewAuthCallbackHandler(private val callback: AuthCallback) : EnhanceWebView.UrlListener {

    override fun onPageStarted(view: WebView, url: String) {
    }

    override fun shouldOverrideUrl(view: WebView, url: String, request: Uri): Boolean {
        return try {
            // Only URLs carrying a "code" query parameter ("?code=" or "&code=") are handled.
            if (!url.contains("?code=") && !url.contains("&code=")) false
            else {
                callback.onCodeReceived(url.extractCode())
                // Every path returns false, including after a code is handled.
                false
            }
        } catch (e: Exception) {
            // If extraction or the callback throws, the exception is printed and swallowed instead
            // of reaching the WebView.
            e.printStackTrace()
            false
        }
    }
}
