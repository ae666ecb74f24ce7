package fragment

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import exception.LoginException
import tortafen.platform.PlatformHandler

/**
 * The Mail.ru sign-in (LoginPlatform.MAILRU): no Mail.ru sign-in service is part of the SDK, so a login
 * reports that it is not available.
 */
class MailRuLoginHandler(activity: FragmentActivity) : PlatformHandler(activity) {
    /**
     * Answers at once with a null result and an error; no activity starts, so onActivityResult
     * receives nothing.
     */
    override fun login() {
        callback?.onResult(null, LoginException("Mail.ru sign-in is not available."))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
