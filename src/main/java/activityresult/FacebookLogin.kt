/*
 * Bridges the Facebook SDK login to the platform handler's callback. Construction registers a
 * FacebookCallback on the shared LoginManager against this instance's CallbackManager. login()
 * opens the Facebook login, and the answer is handled only once the host forwards onActivityResult
 * here, which lets the CallbackManager dispatch it. Success becomes a LoginResult with user id and
 * token; cancel and error become a LoginException with a null result.
 */
package activityresult

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import exception.LoginException
import login.LoginPlatform
import login.LoginResult
import tortafen.platform.PlatformHandler
import com.facebook.login.LoginResult as FacebookLoginResult

/**
 * The Facebook sign-in (LoginPlatform.FACEBOOK): Facebook answers through onActivityResult.
 */
class FacebookLogin(activity: FragmentActivity) : PlatformHandler(activity) {
    /**
     * Lives as long as the handler; onActivityResult feeds it so it can reach the callback
     * registered in init.
     */
    private val callbackManager = CallbackManager.Factory.create()

    init {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<FacebookLoginResult> {
            override fun onSuccess(result: FacebookLoginResult) {
                val loginResult = LoginResult().apply {
                    platform = LoginPlatform.FACEBOOK
                    // this. is needed because inside apply the bare name result is the Facebook
                    // parameter, not the LoginResult property.
                    this.result = true
                    id = result.accessToken.userId
                    accessToken = result.accessToken.token
                }
                callback?.onResult(loginResult, null)
            }

            override fun onCancel() {
                callback?.onResult(null, LoginException("User has cancelled the job."))
            }

            override fun onError(error: FacebookException) {
                callback?.onResult(null, LoginException("Failed to get results.", error))
            }
        })
    }

    override fun login() {
        activity?.let { LoginManager.getInstance().logInWithReadPermissions(it, listOf("public_profile", "email")) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }
}
