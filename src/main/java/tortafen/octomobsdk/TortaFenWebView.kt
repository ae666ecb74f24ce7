/*
 * WebView set up for SDK web content. The constructor wraps the context with ensureConfigContext,
 * and setup enables JavaScript, DOM storage and multiple windows, turns off zoom and caching, adds
 * the JSInterface bridge and installs SdkWebViewClient. reInit repeats the same setup.
 */
package tortafen.octomobsdk

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import app.webview.SdkWebViewClient
import app.webview.ensureConfigContext

class TortaFenWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) : WebView(ensureConfigContext(context), attrs, defStyle) {

	var parent: Any? = null
	val TAG = "TortaFenWebView"

	init {
		initWebView()
	}

	@SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
	private fun initWebView() {
		// Captures parent as it is now; init runs after parent is set to null, so the first bridge
		// gets null, and calling reInit() after assigning parent registers a new bridge under the
		// same name.
		addJavascriptInterface(JavaScriptInterface(parent), "JSInterface")
		clearSslPreferences()
		settings.apply {
			domStorageEnabled = true
			loadWithOverviewMode = true
			useWideViewPort = false
			setSupportZoom(false)
			builtInZoomControls = false
			displayZoomControls = false
			setSupportMultipleWindows(true)
			javaScriptCanOpenWindowsAutomatically = true
			javaScriptEnabled = true
			mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
			mediaPlaybackRequiresUserGesture = false
			cacheMode = WebSettings.LOAD_NO_CACHE
		}

		isFocusable = true
		isFocusableInTouchMode = true
		webViewClient = SdkWebViewClient()

		// getInstance() throws ApiError if the SDK has not been initialised, so this view can only
		// be built after init().
		if (TortaFen.getInstance().isDebugMode()) {
			WebView.setWebContentsDebuggingEnabled(true)
		}
	}

	fun reInit() {
		initWebView()
	}
}
