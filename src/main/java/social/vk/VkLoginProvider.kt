/*
 * Signs users in through the VK ID SDK and reports the outcome to the handler's callback. login
 * starts authorization on the held activity. The anonymous AuthCallback turns a successful access
 * token into a LoginResult and a failure into a LoginException. Results come only through that
 * callback, because onActivityResult does nothing.
 */
package social.vk

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.vk.id.AccessToken
import com.vk.id.VKID
import com.vk.id.VKIDAuthFail
import exception.LoginException
import login.LoginPlatform
import login.LoginResult
import tortafen.platform.PlatformHandler
import tortafen.platform.PlatformManager

class VkLoginProvider(activity: FragmentActivity) : PlatformHandler(activity) {

    private val platformConfig by lazy { PlatformManager.getConfig(LoginPlatform.VK) as VkConfig }
    private var vkId: VKID? = VKID(activity)

    init {
        // Turns on VK ID SDK logging process-wide each time a provider is created.
        VKID.setLogsEnabled(true)
    }

    override fun login() {
        // If the activity or vkId is null, login does nothing and the callback is never called.
        activity?.let { activity ->
            vkId?.authorize(activity, authCallback)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    private val authCallback: VKID.AuthCallback = object : VKID.AuthCallback {
        override fun onSuccess(accessToken: AccessToken) {
            if (accessToken != null) {

                val userData = accessToken.userData
                // A token without user data produces no result and no callback.
                if(userData != null) {

                    val result = LoginResult().apply {
                        platform = LoginPlatform.VK
                        this.result = true

                        id = accessToken.userID.toString()
                        name = userData?.firstName + " " + userData?.lastName
                        profilePicture = userData?.photo200 ?: ""
                        firstName = userData?.firstName
                        email = userData?.email ?: ""
                        this.accessToken = accessToken?.token ?: "null_token"
                    }

                    callback?.onResult(result, null)
                }

            }
        }

        override fun onFail(fail: VKIDAuthFail) {
            // Both cancellation and other failures deliver a null result with a LoginException.
            // Only non-cancel failures attach the SDK's description as the cause.
            if (fail is VKIDAuthFail.Canceled) {
                callback?.onResult(null, LoginException("User has cancelled the job."))
            } else {
                callback?.onResult(null, LoginException("Failed to get results.", Exception(fail.description)))
            }
        }
    }
}
