/*
 * Runs a web OAuth code flow in a dialog. start wires an EnhanceWebView to a
 * WebViewAuthCallbackHandler, loads authUrl and waits for onCodeReceived. The code is then posted
 * to tokenUrl off the main thread, and the answer comes back on it. Every outcome goes through
 * finish.
 */
package auth.webview

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.httpPost
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.auth.toStringSingle
import login.LoginPlatform
import tortafen.authsocial.intenal.webview.EnhanceWebView
import tortafen.platform.PlatformManager

/**
 * Web OAuth sign-in: shows the provider's authorize page, trades the code it returns at the token
 * URL, and hands the token answer (JSON) to the platform's handler as an activity result.
 */
abstract class AuthCallback {
    abstract fun onCodeReceived(code: String)

    companion object {
        // Intent extra key of the token JSON; the value is null for cancels and failed token
        // requests.
        const val RESULT_KEY = "5007b400-fe6c-4e65-834b-42ec5b91cd6e"

        fun start(
            activity: FragmentActivity?,
            requestCode: Int,
            platform: LoginPlatform,
            authUrl: String,
            tokenUrl: String,
            params: HashMap<String, String>
        ) {
            // Without an activity nothing is shown and no result is ever delivered.
            activity ?: return
            val dialog = Dialog(activity)
            val webView = EnhanceWebView(activity)
            // Dismisses the dialog, then delivers; if PlatformManager has no active handler for
            // platform, the result is dropped.
            fun finish(resultCode: Int, json: String?) {
                dialog.dismiss()
                PlatformManager.activeHandlers[platform]?.onActivityResult(requestCode, resultCode, Intent().putExtra(RESULT_KEY, json))
            }
            webView.urlListener = WebViewAuthCallbackHandler(object : AuthCallback() {
                override fun onCodeReceived(code: String) {
                    // The code is added to a new map, replacing any code already in params; a
                    // failed request reports RESULT_CANCELED, a successful one the response body.
                    tokenUrl.httpPost((params + ("code" to code)).toList())
                        .header("Accept" to "application/json")
                        .toStringSingle()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ result -> finish(Activity.RESULT_OK, result.component1()) },
                            { finish(Activity.RESULT_CANCELED, null) })
                }
            })
            dialog.setContentView(webView)
            dialog.setOnCancelListener { finish(Activity.RESULT_CANCELED, null) }
            dialog.show()
            webView.loadUrl(authUrl)
        }
    }
}
