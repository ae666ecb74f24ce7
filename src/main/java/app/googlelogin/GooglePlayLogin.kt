/*
 * Signs the user in through Google Sign-In and turns the returned account into a LoginResult.
 * login() launches the sign-in intent under request code 9001, and the host must forward
 * onActivityResult so the result can be read. A successful account goes to handleSignedInAccount,
 * which attaches game popups to the activity's view and reports a filled LoginResult through
 * callback. Failures report a LoginException instead. The config and the client are both built
 * lazily on the first login, so the platform config must be registered before then.
 */
package app.googlelogin

import android.content.Intent
import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.Games
import exception.LoginException
import login.LoginPlatform
import login.LoginResult
import tortafen.platform.PlatformHandler
import tortafen.platform.PlatformManager

class GooglePlayLogin(activity: FragmentActivity) : PlatformHandler(activity){

    /**
     * The cast throws ClassCastException if the config registered for GOOGLE_PLAY is not a
     * GooglePlayConfig.
     */
    private object GooglePlayConfigProvider : () -> GooglePlayConfig {
        override fun invoke(): GooglePlayConfig {
            return PlatformManager.getConfig(LoginPlatform.GOOGLE_PLAY) as GooglePlayConfig
        }
    }

    private val config: GooglePlayConfig by lazy(GooglePlayConfigProvider)

    /**
     * The client is built once, and later changes to the config do not affect it.
     */
    private val client = lazy {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
        // If the token is null or blank, no ID token is requested, so accessToken later falls back
        // to an empty string.
        if (!config.idToken.isNullOrBlank()) options.requestIdToken(config.idToken!!)
        if (config.requestEmail) options.requestEmail()
        if (config.requestProfile) options.requestProfile()
        GoogleSignIn.getClient(activity,options.build())
    }

    override fun login() {
        // If activity is null, nothing starts and no callback fires. The value 9001 must match the
        // check in onActivityResult.
        activity?.startActivityForResult(client.value.signInIntent,9001)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Results with any other request code are ignored, which leaves them to other handlers.
        if(requestCode == 9001){
            val task = GoogleSignIn.getSignedInAccountFromIntent(intent)
            try{
                // getResult throws ApiException when the sign-in status is a failure. A null
                // account reports nothing at all.
                task.getResult(ApiException::class.java)?.let { handleSignedInAccount(it) }
            }catch (e: ApiException){
                Log.e("GooglePlayLogin",e.statusCode.toString())

                e.printStackTrace()
                // SIGN_IN_CANCELLED is reported as a user cancellation; every other status is a generic
                // failure.
                if(e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED)
                    callback?.onResult(null,LoginException("User has cancelled the job."))
                else
                    callback?.onResult(null,LoginException("Failed to get results."))
            }
        }
    }

    fun handleSignedInAccount(account: GoogleSignInAccount) {
        // Game popups are anchored to the first child of the activity's content frame.
        val contentView: ViewGroup = (activity?.findViewById(android.R.id.content) as ViewGroup).getChildAt(
            0
        ) as ViewGroup
        Games.getGamesClient(activity!!, account).setViewForPopups(contentView)
        val loginResult = LoginResult()
        loginResult.platform = LoginPlatform.GOOGLE_PLAY
        loginResult.result = true
        // Missing fields become empty strings, so none of these fields are ever null. Both picture
        // fields use the same photo URL, and nickname repeats the given name.
        loginResult.accessToken = account.idToken ?: ""
        loginResult.id = account.id ?: ""
        loginResult.name = account.displayName ?: ""
        loginResult.thumbnailPicture = account.photoUrl?.toString() ?: ""
        loginResult.profilePicture = account.photoUrl?.toString() ?: ""
        loginResult.email = account.email ?: ""
        loginResult.firstName = account.givenName ?: ""
        loginResult.nickname = account.givenName ?: ""
        loginResult.emailVerified = true
        // Success is reported through onResult with a result and a null error.
        callback?.onResult(loginResult, null)
    }
}
