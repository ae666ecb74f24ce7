package tortafen.platform

import android.app.Application
import login.PlatformConfig
import login.LoginPlatform

class ConfigRegistry(val application: Application) {

    /**
     * Keyed by platform, so each platform holds at most one config here.
     */
    val configs = mutableMapOf<LoginPlatform, PlatformConfig>()

}
