/*
 * A WebViewClient that loads each navigation in the same view and hides the soft keyboard when an
 * unhandled Enter key is released.
 */
package app.webview

import android.view.KeyEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import app.api2.KeyboardHelper

class SdkWebViewClient : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
    }

    override fun onUnhandledKeyEvent(view: WebView?, event: KeyEvent?) {
        if (event != null &&
            event.action == KeyEvent.ACTION_UP &&
            event.keyCode == KeyEvent.KEYCODE_ENTER &&
            view != null) {
            view.context?.let { KeyboardHelper.hide(it, view) }
        }
    }

    /**
     * Loads the URL itself and returns true so WebView skips its default handling; url must be
     * non-null here.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String?) =
        true.also { view.loadUrl(url!!) }
}
