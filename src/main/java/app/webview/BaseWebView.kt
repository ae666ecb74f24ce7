/*
 * A WebView base class that configures itself on construction. It registers a JavaScript bridge,
 * turns on JavaScript, DOM storage and multiple windows, and sends link navigations to the
 * overridable onUrlLoad hook instead of loading them. A one-second guard drops repeat navigations
 * to the same URL, and the view always reports itself as a text editor.
 */
package app.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.api2.ViewUtils
import tortafen.octomobsdk.JavaScriptInterface
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.isDebugMode
import java.util.Date

open class BaseWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : WebView(ensureConfigContext(context), attrs, defStyleAttr) {
    open val TAG = "SdkWebView"

    open var parent: Any? = null

    /**
     * configure runs from the base constructor, before any subclass property is initialised, so a
     * subclass override of configure or parent sees its own fields still unset.
     */
    init {
        configure()
    }

    open fun configure() {
        addJavascriptInterface(JavaScriptInterface(parent), "JSInterface")
        clearSslPreferences()
        settings.apply {
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = false
            setSupportZoom(false)
            builtInZoomControls = false
            setDisplayZoomControls(false)
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = true
            javaScriptEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            mediaPlaybackRequiresUserGesture = false
        }
        isFocusable = true
        isFocusableInTouchMode = true
        webChromeClient = WebChromeClient()
        webViewClient = object : WebViewClient() {
            // Holds only the most recent URL and its load time, because each accepted load
            // replaces the whole map.
            private var lastLoadTimes: Map<String, Long> = emptyMap()


            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                onUrlLoad(url)

                // return true means we're handling the method, return false to make default behavior happen
                return true
            }

            // For example, a second request for the same URL 400 ms after the first returns true
            // without calling onUrlLoad, while one at 1000 ms or later goes through.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (!request?.url?.toString().isNullOrBlank() &&
                    lastLoadTimes.containsKey(request?.url?.toString() ?: "-") &&
                    Date().time - lastLoadTimes[request?.url?.toString() ?: "-"]!! < 1000){
                    // Skip repeated loads of the same URL within a second
                    return true
                }

                onUrlLoad(request?.url.toString())
                request?.url?.toString()?.let { lastLoadTimes = mapOf(it to Date().time) }
                return true
            }
        }
        ViewUtils.clearBackground(this)

        // Content debugging is a process-wide WebView switch, so it affects every WebView in the
        // app.
        if (TortaFen.getInstance().isDebugMode()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    open fun onUrlLoad(url: String?) {
        // does nothing by default
    }

    final override fun onCheckIsTextEditor(): Boolean {
        return true
    }
}
