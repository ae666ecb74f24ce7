package app.api2

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView

fun View.gone() { visibility = View.GONE }
fun View.show() { visibility = View.VISIBLE }
/**
 * Hides with GONE, not INVISIBLE, so a hidden view takes no layout space.
 */
fun View.setVisible(visible: Boolean) { visibility = if (visible) View.VISIBLE else View.GONE }
/**
 * setGone(true) has the same effect as gone().
 */
fun View.setGone(gone: Boolean) = setVisible(!gone)
fun View.showProgress() = show()
fun View.hideProgress() = gone()

object ViewUtils {
    /** Takes a button a dialog mode does not use out of the layout. */
    fun hide(view: View) = view.gone()

    /** The SDK's web pages lie over the game: no background of their own. */
    fun clearBackground(webView: WebView) = webView.setBackgroundColor(Color.TRANSPARENT)
}

object KeyboardHelper {
    /**
     * Does nothing if the input method service is unavailable. The view's window token picks the
     * window whose keyboard closes.
     */
    fun hide(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
