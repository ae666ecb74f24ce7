package tortafen.platform

import activityresult.FacebookLogin
import android.app.Application
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.auth.WeakRefFactory
import app.googlelogin.GooglePlayLogin
import auth.github.GithubLoginHandler
import banner.OdnoklassnikiLoginHandler
import exception.LoginException
import fragment.MailRuLoginHandler
import login.PlatformConfig
import login.LoginPlatform
import login2.GoogleLogin
import social.vk.VkLoginProvider
import video.HuaweiLogin
import java.util.WeakHashMap

object PlatformManager {

    var configs = hashMapOf<LoginPlatform, PlatformConfig>()
    /**
     * Weak keys let an entry vanish once its LoginPlatform key is no longer strongly reachable
     * elsewhere.
     */
    var activeHandlers = WeakHashMap<LoginPlatform, PlatformHandler?>()
    // Application member
    val applicationDelegate = WeakRefFactory.create()

    var application: Application?
        get() = applicationDelegate.getValue(this, delegatedProperties[0]) as Application?
        set(value) {
            applicationDelegate.setValue(this, delegatedProperties[0], value)
        }

    val delegatedProperties = arrayOf(PropertyFactory.createMutableProperty(
        PlatformManager::class.java,
        "application",
        "getApplication()Landroid/app/Application;", 0
    ))

    /**
     * Starts the login of the handler registered for [platformType].
     *
     * @param platformType
     */
    @JvmStatic
    fun login(platformType: LoginPlatform) {
        // A platform with no active handler throws rather than being silently ignored.
        activeHandlers[platformType]?.login()
            ?: throw LoginException("Config object is missing.")
    }

    /**
     * Hands the host activity's result to every active handler; each acts only on its own request
     * code.
     */
    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activeHandlers.values.toList().forEach { it?.onActivityResult(requestCode, resultCode, data) }
    }

    /**
     * Returns a [PlatformConfig] for a given [LoginPlatform].
     *
     * @param type
     */
    @JvmStatic
    fun getConfig(type: LoginPlatform): PlatformConfig {
        // containsKey guards the `!!` below; a platform mapped to null would still fail there.
        if (configs.containsKey(type)) {
            // Return config object.
            return configs[type]!!
        }

        throw LoginException("Config object is missing.")
    }

    /**
     * Creates a platform handler for every configured platform type.
     *
     * @param fragmentActivity The [FragmentActivity] passed to the handlers.
     */
    @JvmStatic
    fun initialize(fragmentActivity: FragmentActivity) {

        // Recreate all handlers with new FragmentActivity:
        // the handler type is chosen by the platform's ordinal.
        val updatedHandlers = configs.map { it.key to
            when (it.key.ordinal) {
                // Ordinals 3 and 6, and any above 9, fall through to GoogleLogin, so reordering
                // the LoginPlatform entries changes which handler each platform gets.
                0 -> GoogleLogin(fragmentActivity)
                1 -> VkLoginProvider(fragmentActivity)
                2 -> MailRuLoginHandler(fragmentActivity)
                4 -> GooglePlayLogin(fragmentActivity)
                5 -> OdnoklassnikiLoginHandler(fragmentActivity)
                7 -> FacebookLogin(fragmentActivity)
                8 -> HuaweiLogin(fragmentActivity)
                9 -> GithubLoginHandler(fragmentActivity)
                else -> GoogleLogin(fragmentActivity)
            }
        }.toMap().toMutableMap()

        // Replace handler objects
        activeHandlers.clear()
        activeHandlers.putAll(updatedHandlers)

    }
}
