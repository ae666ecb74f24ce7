package video

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import exception.GameStateException
import tortafen.platform.PlatformHandler

/**
 * The Huawei sign-in (LoginPlatform.HUAWEI): no Huawei sign-in service is part of the SDK, so a login
 * reports that it is not available.
 */
class VideoConfig(activity: FragmentActivity) : PlatformHandler(activity) {
    override fun release() {
        callback?.onError(null, GameStateException("Huawei sign-in is not available."))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
