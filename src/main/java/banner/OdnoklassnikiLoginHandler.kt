package banner

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import exception.LoginException
import tortafen.platform.PlatformHandler

/**
 * The Odnoklassniki sign-in (LoginPlatform.ODNOKLASSNIKI): no Odnoklassniki sign-in service is part of the SDK, so a login
 * reports that it is not available.
 */
class OdnoklassnikiLoginHandler(activity: FragmentActivity) : PlatformHandler(activity) {
    /**
     * Fails at once with a LoginException; no screen opens.
     */
    override fun login() {
        callback?.onResult(null, LoginException("Odnoklassniki sign-in is not available."))
    }

    /**
     * No result is expected here, so nothing is done.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
