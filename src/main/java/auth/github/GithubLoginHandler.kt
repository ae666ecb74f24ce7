/*
 * Signs a user in to Firebase with a GitHub OAuth token. A stored token is reused if the GitHub
 * API accepts it; otherwise the browser authorization flow runs. openLogin reads
 * AccessTokenProvider, and checkToken verifies the token with the app's credentials, falling back
 * to startOAuthFlow on any failure. startOAuthFlow launches AuthCallback with request code 100,
 * and onActivityResult parses the returned JSON, stores the token and calls signInWithToken.
 * Outcomes go to the inherited callback, and both Rx subscriptions are added to disposables.
 */
package auth.github

import android.app.Activity.RESULT_OK
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.api2.optStringOr
import app.auth.signInObservable
import app.auth.toStringSingle
import auth.webview.AuthCallback
import com.github.kittinunf.fuel.core.extensions.authenticate
import com.github.kittinunf.fuel.httpGet
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GithubAuthProvider
import exception.LoginException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import login.LoginPlatform
import tortafen.authsocial.intenal.oauth.AccessTokenProvider
import tortafen.platform.PlatformHandler
import tortafen.platform.PlatformManager
import org.json.JSONObject

/**
 * @Comment: 处理GitHub登录，响应onActivityResult
 */
class GithubLoginHandler(activity: FragmentActivity) :
    PlatformHandler(activity) {

    val auth = FirebaseAuth.getInstance()

    /**
     * The config is fetched from PlatformManager on first use, so it must be registered before any
     * login method runs; the cast throws if the GITHUB entry is not a GithubConfig.
     */
    val configLazy = lazy { (PlatformManager.getConfig(LoginPlatform.GITHUB) as GithubConfig) }

    val config by configLazy

    /**
     * @Comment: 开始登录
     */
    override fun openLogin() {
        val token = AccessTokenProvider.accessToken
        // An empty stored token means none was saved, so the flow goes straight to browser
        // authorization.
        if (token.isNotEmpty()) checkToken(token)
        else startOAuthFlow()
    }

    /**
     * 使用Token作为公开令牌来认证OAuth应用程序本身。 此方法可用于检查用户OAuth令牌的有效性。
     */
    fun checkToken(token: String) {
        // Basic auth with the client id and secret authenticates the app itself, not the user, for
        // this token check.
        val request = "https://api.github.com/applications/${config.clientId}/tokens/$token"
            .httpGet()
            .authenticate(config.clientId, config.clientSecret)

        val d = request.toStringSingle()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result, err ->
                if (err == null && result.component1() != null) {
                    signInWithToken(token)
                } else {
                    // Any error or null result, such as a rejected token, falls back to a fresh
                    // authorization.
                    startOAuthFlow()
                }
            }
        disposables.add(d)


    }

    /**
     * 打开GitHub授权页面，获取access token
     */
    fun startOAuthFlow() {

        var url = "https://github.com/login/oauth/authorize?client_id=${config.clientId}"

        // Scopes are comma-joined, e.g. [user, repo] gives &scope=user,repo; with no scopes the
        // parameter is left out.
        if (config.scopes.size > 0) {
            url += "&scope=" + config.scopes.joinToString(",")
        }
        // Request code 100 must match the check in onActivityResult; the token endpoint and client
        // credentials are handed to AuthCallback along with the authorize URL.
        AuthCallback.start(
            activity,
            100, LoginPlatform.GITHUB,
            url, "https://github.com/login/oauth/access_token",
            hashMapOf(
                "client_id" to config.clientId,
                "client_secret" to config.clientSecret
            )
        )
    }

    /**
     * 通过token信息获取用户信息
     * @param token String
     */
    fun signInWithToken(token: String) {
        val credential = GithubAuthProvider.getCredential(token)
        // The GitHub token becomes a Firebase credential; on success the token is attached to the
        // result before the callback sees it.
        val d = auth.signInObservable(credential, activity, LoginPlatform.GITHUB)
            .subscribe(
                { result ->
                    result.accessToken = token
                    callback?.onResult(result, null)
                },
                {
                    callback?.onResult(null, LoginException("Failed to get results.", it))
                }
            )

        disposables.add(d)
    }

    /**
     * 接受并处理授权页面返回的结果
     * @param requestCode Int
     * @param resultCode Int Result code, -1 means success
     * @param data Intent?
     *
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 100 is handled here; results for other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == 100) {
            // data is assumed non-null on success; a missing extra becomes an empty object, which
            // yields an empty token.
            val json = data!!.getStringExtra(AuthCallback.RESULT_KEY) ?: "{}"
            // Unparseable JSON becomes null and, like a missing access_token field, ends in the
            // failure callback.
            val response = try { JSONObject(json) } catch (e: Exception) { null }
            val accessToken = response?.optStringOr("access_token", "") ?: ""
            if (accessToken.isEmpty())
                callback?.onResult(null, LoginException("Failed to get results."))
            else {
                // The token is saved before sign-in so the next openLogin can try checkToken
                // first.
                AccessTokenProvider.accessToken = accessToken
                signInWithToken(accessToken)
            }
        } else if (requestCode == 100 && resultCode != RESULT_OK) {
            callback?.onResult(null, LoginException("User has cancelled the job."))
        }
    }
}
