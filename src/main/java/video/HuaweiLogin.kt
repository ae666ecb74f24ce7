package video

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import exception.LoginException
import login.LoginPlatform
import login.LoginResult
import tortafen.platform.PlatformHandler

/**
 * The Huawei sign-in (LoginPlatform.HUAWEI): a Huawei ID sign-in page asking for the e-mail and an
 * access token; its answer reaches the callback as a LoginResult, a cancel or refusal as an error.
 */
class HuaweiLogin(activity: FragmentActivity) : PlatformHandler(activity) {
    override fun login() {
        // With no activity there is no sign-in page and no callback.
        activity?.let {
            val params = AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setEmail().setAccessToken().createParams()
            // 8888 ties the result to this login; onActivityResult ignores any other code.
            it.startActivityForResult(AccountAuthManager.getService(it, params).signInIntent, 8888)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != 8888) return
        val task = AccountAuthManager.parseAuthResultFromIntent(data)
        // A cancel or refused sign-in ends here, with the task's exception as the cause.
        if (!task.isSuccessful) {
            callback?.onResult(null, LoginException("Failed to get results.", task.exception))
            return
        }
        val account = task.result
        callback?.onResult(LoginResult().apply {
            platform = LoginPlatform.HUAWEI
            result = true
            // Missing fields become empty strings, never null.
            id = account.openId ?: ""
            accessToken = account.accessToken ?: ""
            name = account.displayName ?: ""
            email = account.email ?: ""
        }, null)
    }
}
