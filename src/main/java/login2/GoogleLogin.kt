/*
 * Signs the user in with Google, then with Firebase, and reports the outcome through the inherited
 * callback. login() lazily builds a Google API client from the Google platform config and starts
 * the sign-in activity. onActivityResult() extracts the account, and handleSignInAccount() turns
 * its id token into a Firebase credential. On success, the result is filled with the Google token
 * and id; any failure is wrapped in LoginException. The subscription is stored in the inherited
 * disposables.
 */
package login2

import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.auth.signInObservable
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import exception.LoginException
import io.reactivex.disposables.Disposable
import login.LoginPlatform
import login.LoginResult
import tortafen.octomobsdk.TortaFen
import tortafen.platform.PlatformHandler
import tortafen.platform.PlatformManager

class GoogleLogin(activity: FragmentActivity) : PlatformHandler(activity) {

    /**
     * Built on the first getGoogleApiClient call and reused afterwards. The id token request and
     * the optional email request use the config as it is at that moment.
     */
    private val googleClientLazy = lazy {
        val options = GoogleSignInOptions.DEFAULT_SIGN_IN.run {
            GoogleSignInOptions.Builder(this)
                .requestIdToken(configLazy.value.clientTokenId)
                .apply {
                    if (configLazy.value.requestEmail) {
                        requestEmail()
                    }
                }.build()
        }
        // A no-op listener, so connection failures never reach the callback.
        fun onConnectionFailed(result : ConnectionResult) { }

        GoogleApiClient.Builder(activity)
            .enableAutoManage(activity, ::onConnectionFailed)
            .addApi(Auth.GOOGLE_SIGN_IN_API, options).build()
    }

    /**
     * Reads the Google config from PlatformManager once, on first access. A config of another type
     * fails the cast.
     */
    private val configLazy = lazy(ConfigProvider.instance)

    override fun login() {
        val googleApiClient = getGoogleApiClient()
        // If the client is already connected, the remembered account is cleared so the user must
        // pick an account again.
        if (googleApiClient.isConnected)
            googleApiClient.clearDefaultAccountAndReconnect()
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient)
        // The result comes back to onActivityResult under GOOGLE_REQUEST_CODE. With no activity,
        // nothing is started.
        activity?.startActivityForResult(signInIntent, GOOGLE_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.wtf("GoogleLogin", "requestCode=$requestCode resultCode=$resultCode data=${data?.extras}")
        // Other request codes are ignored, so results meant for other handlers pass through.
        when (requestCode) {
            GOOGLE_REQUEST_CODE -> {
                try {
                    // getResult throws ApiException when sign-in fails. A null account throws from
                    // the !! below instead, and this catch does not handle that.
                    val signInAccount = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
                    Log.wtf("GoogleLogin", "account=${signInAccount?.id}")
                    handleSignInAccount(signInAccount!!)
                } catch (e: ApiException) {
                    e.printStackTrace()
                    // DEVELOPER_ERROR maps to the signing-key message; every other status is
                    // reported as a cancellation.
                    val error = if (e.statusCode == CommonStatusCodes.DEVELOPER_ERROR) LoginException("SHA-1 is wrong", e) else LoginException("User has cancelled the job.", e)
                    callback?.onResult(null, error)
                }
            }
        }
    }

    fun getGoogleApiClient(): GoogleApiClient {
        return googleClientLazy.value
    }

    private var firebaseAuth: FirebaseAuth? = null

    fun handleSignInAccount(signInAccount: GoogleSignInAccount) {
        firebaseAuth = TortaFen.getInstance().auth.firebaseAuth
        if (firebaseAuth == null) {
            Log.wtf("GoogleLogin", "FireBaseAuth is null !!!!")
            callback?.onResult(null, LoginException("Failed to get results."))
        }
        val credential = GoogleAuthProvider.getCredential(signInAccount.idToken, null)
        var disposable: Disposable? = null
        // With no FirebaseAuth, nothing is subscribed; the failure was reported above.
        firebaseAuth?.let { firebase ->
            disposable = firebase.signInObservable(credential, activity, LoginPlatform.GOOGLE).subscribe(
                { onLoginSuccess(it, signInAccount) },
                ::onLoginError
            )
        }
        disposable?.let { disposables.add(it) }
    }

    private fun onLoginError(e: Throwable) {
        Log.wtf("GoogleLogin", "Login Result error")
        e.printStackTrace()
        callback?.onResult(null, LoginException(e.message ?: "Failed to get results.", e))
    }

    private fun onLoginSuccess(loginResult: LoginResult, account: GoogleSignInAccount) {
        Log.wtf("GoogleLogin", "Login Result account=${loginResult.id}")
        loginResult.run {
            // Overwrites the Firebase result's token and id with the Google id token and account
            // id, using an empty string when either is absent.
            accessToken = account.idToken ?: ""
            id = account.id ?: ""
        }
        callback?.onResult(loginResult, null)
    }

    /**
     * Implements the function type so that its instance can be passed straight to lazy.
     */
    class ConfigProvider : () -> GoogleOptions {
        companion object {
            val instance = ConfigProvider()
        }
        override fun invoke(): GoogleOptions {
            return PlatformManager.getConfig(LoginPlatform.GOOGLE) as GoogleOptions
        }
    }

    companion object {
        // Request code of the Google sign-in activity
        private const val GOOGLE_REQUEST_CODE = 19629
    }
}
