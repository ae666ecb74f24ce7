package tortafen.platform

import android.app.Application
import login.BaseWebAuthClient
import login.LoginPlatform

class ConfigRegistry(val application: Application) {

    /**
     * Keyed by platform, so each platform holds at most one client here.
     */
    val configs = mutableMapOf<LoginPlatform, BaseWebAuthClient>()

}
