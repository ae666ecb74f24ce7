package tortafen.octomobsdk.ui.views

import android.content.Context
import android.util.AttributeSet
import app.webview.BaseWebView

/** The web view of InformDialog: links open in place; the page talks to the dialog set as parent. */
class InformWebView @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : BaseWebView(context, attrs, defStyle) {

	internal fun setParent(dialog: Any?) {
		parent = dialog
	}

	fun setup() {
		configure()
	}

	override fun onUrlLoad(url: String?) {
		// A null URL is ignored; every other link loads in this view.
		if (url != null) loadUrl(url)
	}
}
