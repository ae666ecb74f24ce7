package tortafen.octomobsdk.ui.server

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import app.webview.ensureConfigContext
import app.webview.BaseWebView
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefSession

class ServerWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0
) : BaseWebView(ensureConfigContext(context), attrs, defStyle) {

    private val _TAG = "ServerWebView"
    override val TAG: String get() = _TAG

    init {
        configure()
    }

    private fun getServerUrl(): String {
        return buildString {
            append("https://")
            append("core.")
            append(TortaFen.getInstance().baseUrl)
            append("/api/v2/game-servers/window")
            append("?session_key=")
            append(PrefSession.gameSessionKey)
        }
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

    // Handles links of the form server://<serverId>; a non-numeric id is reported as 0
    override fun onUrlLoad(url: String?) {
        if(url != null){
            if(url.startsWith(("server://"))){
                val uri = Uri.parse(url)
                val selectedServer = uri.host?.toIntOrNull() ?: 0
                // Unlike the purchase view, the callback fires even when the id is 0.
                onServerSelected(selectedServer)
            }
        }
    }

    lateinit var onServerSelected: ((server: Int)-> Unit)

    /**
     * Both URL parts are read at this moment, so the session key must already be stored.
     */
    fun loadServerUrl() {
        loadUrl(getServerUrl())
    }
}
