/*
 * Exposes methods that JavaScript in a WebView can call through @JavascriptInterface. Each method
 * logs its call and then either closes or skips the dialog held in parent, or forwards to the
 * TortaFen singleton for auth, server choice, payment, menus, analytics or restarting. The runtime
 * type of parent decides how a dialog is closed, and parent may be null.
 */
package tortafen.octomobsdk

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.fragment.app.DialogFragment
import app.inform.BaseDialogFragment
import app.inform.InformDialog
import tortafen.octomobsdk.events.GAME_LEVEL_UP
import tortafen.octomobsdk.events.GAME_ON_ENTRANCE_WITH_NICKNAME
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import org.json.JSONObject

@Suppress("unused")
class JavaScriptInterface(
    val parent: Any? = null
) {
    /**
     * BaseDialogFragment is checked first, so it wins if parent matches both types. Any other
     * parent, including null, is left untouched.
     */
    private fun closeCurrentDialog() {
        when (parent) {
            is BaseDialogFragment -> parent.close()
            is DialogFragment -> parent.dismissAllowingStateLoss()
        }
    }

    /**
     * An InformDialog runs its onContinue action, if one is set, before closing. Its branch comes
     * first so it takes precedence over the broader types below.
     */
    private fun skipCurrentDialog() {
        when (parent) {
            is InformDialog -> {
                parent.onContinue?.invoke()
                parent.close()
            }
            is BaseDialogFragment -> parent.close()
            is DialogFragment -> parent.dismissAllowingStateLoss()
        }
    }

    @JavascriptInterface
    fun skipWindow() {
        Log.d("TortaFen", "skipWindow")
        this.skipCurrentDialog()
    }

    @JavascriptInterface
    fun onClosePopup(popupName: String) {
        Log.d("TortaFen", "onClosePopup popupName=$popupName")
        this.closeCurrentDialog()
    }

    @JavascriptInterface
    fun openAuthWindow() {
        Log.d("TortaFen", "openAuthWindow")
        TortaFen.getInstance().auth.auth()
    }

    @JavascriptInterface
    fun reloadGame() {
        Log.d("TortaFen", "reloadGame")
        // The hosting dialog is closed before the restart is requested.
        this.closeCurrentDialog()
        TortaFen.getInstance().restartActivity()
    }

    @JavascriptInterface
    fun showServerChoosePopup() {
        Log.d("TortaFen", "showServerChoosePopup")
        TortaFen.getInstance().server.changeServer()
    }

    @JavascriptInterface
    fun showRechargePopup(sku: String? = null, transit: String? = null) {
        Log.d("TortaFen", "showRechargePopup 1 sku=$sku transit=$transit")
        // A non-null transit string is parsed as a JSON object, and malformed JSON throws
        // JSONException here, before pay is reached. A null transit passes null through.
        val transitData = transit?.let { BillingTransitData(JSONObject(it)) }
        Log.d("TortaFen", "showRechargePopup 2 sku=$sku transit=$transitData")
        TortaFen.getInstance().pay.pay(sku, transitData)
    }

    @JavascriptInterface
    fun showSupportMenu() {
        Log.d("TortaFen", "showSupportMenu")
        TortaFen.getInstance().showSupportMenu()
    }

    @JavascriptInterface
    fun showActionsMenu() {
        Log.d("TortaFen", "showActionsMenu")
        TortaFen.getInstance().showActionsMenu()
    }

    @JavascriptInterface
    fun onGameLevelUp(level: Int) {
        Log.d("TortaFen", "onGameLevelUp level=$level")
        TortaFen.getInstance().analytic.pubEvent(GAME_LEVEL_UP, level)
    }

    @JavascriptInterface
    fun onGameEntrance(nickname: String) {
        Log.d("TortaFen", "onGameEntrance nickname=$nickname")
        TortaFen.getInstance().analytic.pubEvent(GAME_ON_ENTRANCE_WITH_NICKNAME, nickname)
    }

    @JavascriptInterface
    fun pasteToClipboard(label: String, text: String) {
        Log.d("TortaFen", "pasteToClipboard $text")
        // Unlike the other methods, this one requires parent to be a DialogFragment attached to a
        // context, or the casts throw.
        val clipboard = (parent as DialogFragment).context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(label, text)
        clipboard.setPrimaryClip(clip)
    }
}
