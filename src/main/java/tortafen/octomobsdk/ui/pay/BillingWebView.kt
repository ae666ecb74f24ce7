package tortafen.octomobsdk.ui.pay

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import app.webview.ensureConfigContext
import app.webview.BaseWebView

class BillingWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0
) : BaseWebView(ensureConfigContext(context), attrs, defStyle) {

    private val _TAG = "BillingWebView"
    override val TAG: String get() = _TAG

    init {
        configure()
    }

    override fun configure() {
        super.configure()
    }

    // Changing the parent re-applies the configuration.
    override var parent: Any?
        get() = super.parent
        set(value) {
            super.parent = value
            configure()
        }

    // Handles links of the form buy://<sku>/<orderId>?type=<type>
    override fun onUrlLoad(url: String?) {
        if(url != null){
            if(url.startsWith(("buy://"))){
                val uri = Uri.parse(url)
                val skuId = uri.host
                // lastPathSegment.toInt() throws NumberFormatException on a non-numeric order id;
                // only a missing segment falls back to 0.
                val sorderId = uri.lastPathSegment?.toInt() ?: 0
                val skuType = uri.getQueryParameter("type") ?: "consumable"
                // An order id of 0 means missing, so such links are ignored rather than reported.
                if(skuId != null && sorderId != 0){
                    onSkuSelected(skuId, sorderId, skuType)
                }
            }
        }
    }
    lateinit var onSkuSelected: ((skuId: String, sorderId: Int, skuType: String)-> Unit)
}
