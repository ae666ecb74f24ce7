/*
 * Drives user sign-in for the SDK: it shows the login dialog, starts platform logins through
 * PlatformManager, and refreshes or creates the server session. initialize builds per-platform
 * options from stored keys, registers them with PlatformManager, starts the Facebook SDK, and then
 * checks locales and login state. attachActivity wires one shared result callback into every
 * active platform handler only after configuration, and initialize calls it when an activity
 * arrived first. Session data lives in PrefSession, PrefUser and PrefGame, which logout clears and
 * checkLoginState reads to choose between guest registration and the auth dialog. Instance flags
 * throttle session refreshes, while the companion's refreshing flag guards a separate game-data
 * refresh.
 */
package tortafen.octomobsdk.features.auth

import android.app.Application
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.api.TortaFenApi
import auth.AuthErrorHandler
import auth.LoginResultHandler
import auth.SocialLoginLauncher
import com.facebook.FacebookSdk
import com.google.firebase.auth.FirebaseAuth
import config.ConfigSetup
import tortafen.common.network.ApiError
import exception.LoginException
import facebook.FacebookOptions
import login2.GoogleOptions
import app.googlelogin.GooglePlayConfig
import app.inform.BaseDialogFragment
import app.inform.DialogButtons
import app.inform.WarningDialog
import io.reactivex.disposables.CompositeDisposable
import login.PlatformConfig
import login.LoginPlatform
import login.LoginResult
import menu.ConnectionChecker
import menu.NoClickListener
import menu.YesClickListener
import menu.decoded
import menu.localize
import menu.prepareForDialog
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.bringMainActivityToFront
import tortafen.octomobsdk.features.analytics.Analytic
import tortafen.octomobsdk.network.request.SendLangRequest
import tortafen.octomobsdk.network.request.SocialLoginRequest
import tortafen.octomobsdk.shared.DialogType
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import tortafen.platform.PlatformHandler
import tortafen.platform.PlatformManager
import tortafen.platform.ResultCallbackAdapter
import tortafen.platform.ConfigRegistry
import tortafen.octomobsdk.features.auth.FacebookConfig as FacebookSetup
import tortafen.octomobsdk.features.auth.GoogleConfig as GoogleSetup
import tortafen.octomobsdk.features.auth.GooglePlayConfig as GooglePlaySetup
import tortafen.octomobsdk.features.auth.VkConfig as VkSetup
import app.api2.launchRequestWithErrorHandler
import app.login.ui.AuthDialog
import app.login.ui.AuthDialogFragment
import social.vk.VkConfig
import java.util.Date
import java.util.UUID

/**
 * Holds the host activity and per-instance flags; callBack is stored but logout notifies through
 * the singleton's tortaFenCallBack instead.
 */
class Auth(val application: Application, val analytic: Analytic, var callBack: TortaFen.TortaFenCallBack?) {
    var onResult: ((LoginResult?) -> Unit)? = null
    var firebaseAuth: FirebaseAuth? = null
    /**
     * Set once initialize has registered platforms; initialize returns early when it is true, and
     * attachActivity stops after storing the activity while it is false.
     */
    var configured = false
    /**
     * Epoch milliseconds compared with Date().time in refreshSession; refreshSession reads it but
     * does not set it, and at its initial 0 the one-minute throttle never blocks.
     */
    var lastRefreshTime = 0L
    /**
     * Set true when a refresh request starts; while it is true, non-forced refreshes are dropped.
     */
    var refreshInProgress = false
    /**
     * auth and showLogoutDialog read this directly, so calling them before attachActivity throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: FragmentActivity
    /**
     * Replaced with a new instance on every attachActivity call made after configuration.
     */
    var disposables: CompositeDisposable? = null
    /**
     * Lets initialize call attachActivity only when an activity was stored before configuration
     * finished.
     */
    var modulesAttached = false

    /**
     * Marks the request as forced when retrying after an auth failure, then hands it with both
     * tokens and the prior result to SocialLoginLauncher, which updateBaseUrl runs for the auth
     * host.
     */
    fun performSocialLogin(
        request: SocialLoginRequest,
        onAuthFailure: Boolean,
        sessionToken: String,
        refreshToken: String?,
        loginResult: LoginResult
    ) {
        request.force = onAuthFailure
        TortaFenApi.updateBaseUrl("https://auth.", SocialLoginLauncher(request, sessionToken, refreshToken, loginResult, this))
    }

    /**
     * Opens the login dialog after a connectivity check; without a connection it logs a warning
     * and reports an ApiError through onUserAuthFailure instead.
     */
    fun auth() {
        ConnectionChecker { isConnected: Boolean ->
            if (isConnected) {
                val hostActivity = activity
                val auth = this@Auth
                // With the type fixed to BASIC, the when below yields an AuthDialog.
                val type = DialogType.BASIC
                TortaFen.getInstance().bringMainActivityToFront()
                // The same "Auth" tag is used when adding the dialog below, so a second call while
                // either dialog type is attached only logs an error instead of stacking dialogs.
                val fragment = hostActivity.supportFragmentManager?.findFragmentByTag("Auth")
                if (fragment !is AuthDialog && fragment !is AuthDialogFragment) {
                    prepareForDialog(hostActivity)
                    try {
                        val dialog: BaseDialogFragment = when (type) {
                            DialogType.BASIC -> AuthDialog().also { it.auth = auth }
                            else -> AuthDialogFragment().also { it.auth = auth }
                        }
                        val transaction = hostActivity.supportFragmentManager.beginTransaction()
                        transaction.add(dialog, "Auth")
                        // commitAllowingStateLoss lets the add go through after state was saved;
                        // the dialog is then not restored if the activity is recreated.
                        transaction.commitAllowingStateLoss()
                    } catch (e: IllegalStateException) {
                        // Fragment state is already saved, the dialog is skipped
                    }
                } else {
                    Log.e("TortaFen.Auth", "Authorization dialog is already showing.")
                }
            } else {
                Log.w("TortaFen.Auth", "Internet connection required")
                TortaFen.getInstance().onUserAuthFailure(ApiError(message = "Internet connection required."))
            }
        }
    }

    /**
     * Each platform login reports a LoginException from PlatformManager as an unconfigured
     * platform through onUserAuthFailure instead of throwing.
     */
    fun authFb() {
        try {
            PlatformManager.login(LoginPlatform.FACEBOOK)
        } catch (e: LoginException) {
            Log.e("TortaFen.Auth", "Facebook auth is not configured!")
            TortaFen.getInstance().onUserAuthFailure(ApiError(message = "Facebook auth is not configured!"))
        }
    }

    fun authGoogle() {
        try {
            PlatformManager.login(LoginPlatform.GOOGLE)
        } catch (e: LoginException) {
            Log.e("TortaFen.Auth", "Google auth is not configured!")
            TortaFen.getInstance().onUserAuthFailure(ApiError(message = "Google auth is not configured!"))
        }
    }

    fun authGooglePlay() {
        try {
            PlatformManager.login(LoginPlatform.GOOGLE_PLAY)
        } catch (e: LoginException) {
            Log.e("TortaFen.Auth", "Google play auth is not configured!")
            TortaFen.getInstance().onUserAuthFailure(ApiError(message = "Google play auth is not configured!"))
        }
    }

    fun authVk() {
        try {
            PlatformManager.login(LoginPlatform.VK)
        } catch (e: LoginException) {
            Log.e("TortaFen.Auth", "Vkontakte auth is not configured!")
            TortaFen.getInstance().onUserAuthFailure(ApiError(message = "Vkontakte auth is not configured!"))
        }
    }

    /**
     * Auto-guest with no real account registers a guest through syncLanguage; otherwise the dialog
     * opens only when no login state is stored, so an existing session is left alone.
     */
    fun checkLoginState() {
        if (PrefGame.isAutoGuestAllowed && !PrefUser.userHaveRealAccount) {
            syncLanguage()
        } else if (PrefSession.loginState == LoginState.NONE) {
            auth()
        }
    }

    fun initialize() {
        if (configured) {
            return
        }
        // Only when the Firebase key, Facebook key and Google web id are all blank and the VK key
        // is not positive does it force a session refresh and return with configured still false,
        // so a later call repeats this check.
        if (PrefUser.FirebaseApiKey.isNullOrBlank()) {
            if (PrefUser.facebookKey.isNullOrBlank()) {
                if (PrefUser.googleOAuthWebId.isNullOrBlank() && PrefUser.vkKey <= 0) {
                    refreshSession(true)
                    return
                }
            }
        }
        // Builds one options object per platform into ConfigRegistry.configs; missing keys
        // become empty strings rather than skipping the platform, so every platform is always
        // registered.
        val setup: ConfigRegistry.() -> Unit = {
            val applicationId = PrefUser.facebookKey?.decoded() ?: ""
            val facebookSetup = ConfigSetup(FacebookSetup)
            val facebookOptions = FacebookOptions()
            facebookOptions.facebookKey = applicationId
            facebookSetup.applyTo(facebookOptions)
            configs[LoginPlatform.FACEBOOK] = facebookOptions

            val clientTokenId = PrefUser.FirebaseClientTokenId?.decoded() ?: ""
            val googleSetup = ConfigSetup(GoogleSetup)
            val googleOptions = GoogleOptions()
            googleOptions.clientTokenId = clientTokenId
            googleSetup.applyTo(googleOptions)
            configs[LoginPlatform.GOOGLE] = googleOptions

            val googlePlaySetup = ConfigSetup(GooglePlaySetup)
            val googlePlayConfig = GooglePlayConfig()
            googlePlaySetup.applyTo(googlePlayConfig)
            configs[LoginPlatform.GOOGLE_PLAY] = googlePlayConfig

            val vkSetup = ConfigSetup(VkSetup)
            val vkConfig = VkConfig()
            vkSetup.applyTo(vkConfig)
            configs[LoginPlatform.VK] = vkConfig

            configs[LoginPlatform.HUAWEI] = PlatformConfig()
        }
        // Runs the setup lambda on a fresh registry bound to application, then merges its configs
        // into PlatformManager, replacing entries for the same platform.
        val socialLoginConfig = ConfigRegistry(application)
        socialLoginConfig.setup()
        PlatformManager.application = socialLoginConfig.application
        PlatformManager.configs.putAll(socialLoginConfig.configs)
        // Walks every registered config, including ones added before this call; the Facebook
        // application id is set before sdkInitialize so the SDK starts with the stored key.
        for ((platform, options) in PlatformManager.configs) {
            when (platform) {
                LoginPlatform.FACEBOOK -> {
                    val facebookOptions = options as FacebookOptions
                    FacebookSdk.setApplicationId(facebookOptions.facebookKey)
                    FacebookSdk.sdkInitialize(PlatformManager.application!!)
                }

                LoginPlatform.VK -> {
                    options as VkConfig
                    val resId = PlatformManager.application?.resources?.getIdentifier(
                        "com_vk_sdk_AppId",
                        "integer",
                        PlatformManager.application?.packageName
                    )
                    // A missing resource gives id 0, and any lookup exception is caught, so both
                    // cases end as 0.
                    val integer = try {
                        PlatformManager.application?.resources?.getInteger(resId ?: 0) ?: 0
                    } catch (ignored: Exception) {
                        0
                    }
                    if (integer != 0) {
                        PlatformManager.application?.applicationContext
                    }
                }

                else -> {
                }
            }
        }
        // Set before attachActivity so its configured check passes; an activity stored before
        // configuration is now wired up.
        configured = true
        if (::activity.isInitialized && !modulesAttached) {
            attachActivity(activity)
        }

        // With no stored locale map, the login check runs in updateLocales' callback; otherwise it
        // runs at once.
        if (PrefLocales.localesMap.isNullOrBlank()) {
            TortaFen.getInstance().updateLocales { checkLoginState() }
        } else {
            checkLoginState()
        }
    }

    /**
     * Asks for confirmation with a YES/NO warning dialog; both buttons feed the same lambda, which
     * logs out only when it receives true.
     */
    fun showLogoutDialog() {
        val hostActivity: FragmentActivity? = activity
        val logoutResult: (Boolean) -> Unit = { confirmed ->
            if (confirmed) {
                logout()
            }
        }
        TortaFen.getInstance().bringMainActivityToFront()
        try {
            val dialog = WarningDialog.create(
                localize("Log out"),
                localize("Are you sure want to logout?"),
                DialogButtons.YES_NO
            )
            dialog.onPositive = YesClickListener(logoutResult)
            dialog.onNegative = NoClickListener(logoutResult)
            val transaction = hostActivity?.supportFragmentManager?.beginTransaction()
            transaction?.add(dialog, "Inform")
            transaction?.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            // Fragment state is already saved, the dialog is skipped
        }
    }

    /**
     * Gives the device a new random internal client id and clears both tokens, the login state and
     * obveRelUrl before closing any HTML dialog and notifying the host. Since loginState is now
     * NONE, the follow-up choice matches checkLoginState: guest registration or the auth dialog.
     */
    fun logout() {
        PrefUser.internalClientId = UUID.randomUUID().toString()
        PrefSession.authToken = null
        PrefSession.refreshToken = null
        PrefSession.loginState = LoginState.NONE
        PrefGame.obveRelUrl = null
        TortaFen.getInstance().finishHTMLDialog()
        TortaFen.getInstance().tortaFenCallBack?.onUserLogOut()
        if (PrefGame.isAutoGuestAllowed && !PrefUser.userHaveRealAccount) {
            syncLanguage()
        } else {
            auth()
        }
    }

    /**
     * Requests auth keys for the store name and game bundle; AuthDataHandler gets the result with
     * isForce and AuthFailureHandler the error. Forced calls bypass both guards, and
     * refreshInProgress is set but not cleared in this method.
     */
    fun refreshSession(isForce: Boolean) {
        if (!isForce && refreshInProgress) {
            return // Не обновлять сессию пока идет другое обновление
        }
        // Example: with lastRefreshTime at 1,000,000 ms, a non-forced call at 1,030,000 returns
        // (30,000 < 60,000), and one at 1,061,000 proceeds.
        if (!isForce && Date().time - lastRefreshTime < 60_000L) {
            return // Не обновлять сессию если с прошлого обновления не прошло хотя бы минуты
        }
        refreshInProgress = true
        TortaFenApi.updateBaseUrl("https://core.") { tortaFenApi ->
            val gameBundle = PrefGame.gameBundle
            tortaFenApi.getAuthKeys(PrefGame.getStoreName(), gameBundle)
                .launchRequestWithErrorHandler(AuthDataHandler(this, isForce), AuthFailureHandler(this))
        }
    }

    /**
     * Stores the activity even before configuration so initialize can attach it later; once
     * configured, every active platform handler gets one ResultCallbackAdapter combining
     * LoginResultHandler and AuthErrorHandler.
     */
    fun attachActivity(activity: FragmentActivity) {
        this.activity = activity
        if (!configured) {
            return
        }
        PlatformManager.initialize(activity)
        this.disposables = CompositeDisposable()
        val callback = LoginResultHandler(this)
        val error = AuthErrorHandler(this)
        // Initializes a second time only if the first call left no active handlers.
        if (PlatformManager.activeHandlers.isEmpty()) {
            PlatformManager.initialize(activity)
        }
        val resultCallback = ResultCallbackAdapter(callback, error)
        // Collects the handlers in loop order into a LinkedHashMap and then replaces
        // activeHandlers' contents with it; null handlers keep their entries.
        val updatedModules = LinkedHashMap<LoginPlatform, PlatformHandler?>()
        for ((platform, moduleObject) in PlatformManager.activeHandlers) {
            moduleObject?.callback = resultCallback
            updatedModules[platform] = moduleObject
        }
        PlatformManager.activeHandlers.clear()
        PlatformManager.activeHandlers.putAll(updatedModules)
        modulesAttached = true
    }

    /** On each resume of an activity: a session refresh, throttled unless forced. */
    fun onResume(isForce: Boolean) = refreshSession(isForce)

    /**
     * Registers a guest with a SendLangRequest only when no auth token is stored;
     * GuestLoginHandler takes the response and LogErrorHandler the error.
     */
    fun syncLanguage() {
        val authToken = PrefSession.authToken
        if (!authToken.isNullOrBlank()) {
            return
        }
        TortaFenApi.updateBaseUrl("https://auth.") { tortaFenApi ->
            tortaFenApi.registerGuest(PrefGame.getStoreName(), PrefGame.gameBundle, SendLangRequest())
                .launchRequestWithErrorHandler(GuestLoginHandler(this), LogErrorHandler)
        }
    }

    companion object {
        /**
         * Shared by all instances, separate from refreshInProgress; it is set in refresh and not
         * cleared there.
         */
        var refreshing: Boolean = false

        /**
         * Returns without calling result when a refresh is already running or no auth token is
         * stored, so callers may get no callback at all. Otherwise game data goes to
         * GameDataHandler, which also receives the api built here, and errors go to
         * ResetAuthInProgress.
         */
        fun refresh(callBack: TortaFen.TortaFenCallBack? = null, result: ((Boolean) -> Unit)? = null) {
            if (refreshing) {
                return
            }
            val authToken = PrefSession.authToken
            if (authToken.isNullOrBlank()) {
                return
            }
            refreshing = true
            // Not through updateBaseUrl: it holds its lock while it waits for this refresh (expired game session).
            TortaFenApi.buildRetrofit("https://core." + TortaFen.getInstance().baseUrl).create(TortaFenApi::class.java).let { api ->
                val gameBundle = PrefGame.gameBundle
                api.getGameData(PrefGame.getStoreName(), gameBundle)
                    .launchRequestWithErrorHandler(
                        GameDataHandler(callBack, result, api),
                        ResetAuthInProgress
                    )
            }
        }
    }
}
