/*
 * Holds the configuration block of an auth response, read from JSON by Gson through the
 * @SerializedName keys, and spreads it into the shared preference objects. saveToPrefs is the one
 * path out: it writes SDK keys and tokens to PrefUser, most through hash(), then login-button
 * flags to PrefUI, URLs and switches to PrefGame and PrefSession. After those writes it starts
 * analytics, schedules an update check on the main thread and hands the nested objects their own
 * saveToPrefs calls. The analytics start must come after the token writes, since it runs once they
 * are stored. equals, hashCode and toString each cover the same full set of constructor fields.
 */
package tortafen.octomobsdk.network.response.auth

import android.os.Handler
import android.os.Looper
import app.payment.initRuStoreClient
import com.google.gson.annotations.SerializedName
import menu.hash
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.network.response.auth.inbox.InboxKeys
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUI
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.shared.PublishType

/**
 * Every field is a private constructor property, so code outside this class reaches the values
 * only through saveToPrefs, equals, hashCode and toString. The non-null Booleans carry defaults:
 * the Facebook, Google, Google Play and VK buttons, isAutoGuestAllowed and
 * allowBackButtonForWebView default to true, and the Huawei button defaults to false. The nullable
 * Booleans enableLoginCallback and useNativePayments default to false but can still hold null.
 */
class AuthDataResponse internal constructor(
    @SerializedName("FirebaseDatabaseUrl")
    private var firebaseDatabaseUrl: String? = null,
    @SerializedName("FirebaseApplicationId")
    private var firebaseApplicationId: String? = null,
    @SerializedName("facebookKey")
    private var facebookKey: String? = null,
    @SerializedName("googleOAuthWebId")
    private var googleOAuthWebId: String? = null,
    @SerializedName("FirebaseClientTokenId")
    private var firebaseClientTokenId: String? = null,
    @SerializedName("firebaseProjectID")
    private var firebaseProjectId: String? = null,
    @SerializedName("vkKey")
    private var vkKey: String? = null,
    @SerializedName("FirebaseApiKey")
    private var firebaseApiKey: String? = null,
    @SerializedName("FirebaseStorageBucket")
    private var firebaseStorageBucket: String? = null,

    @SerializedName("authAppIdFb")
    private var authAppIdFb: String? = null,
    @SerializedName("authAppIdGoogle")
    private var authAppIdGoogle: String? = null,
    @SerializedName("authAppIdGooglePlay")
    private var authAppIdGooglePlay: String? = null,
    @SerializedName("authAppIdVk")
    private var authAppIdVk: String? = null,
    @SerializedName("authAppIdHuawei")
    private var authAppIdHuawei: String? = null,
    @SerializedName("googleBillingLicenseKey")
    private var googleBillingLicenseKey: String? = null,

    @SerializedName("amplitudeToken")
    private var amplitudeToken: String? = null,
    @SerializedName("appsflyerToken")
    private var appsflyerToken: String? = null,
    @SerializedName("appsflyerHost")
    private var appsflyerHost: String? = null,
    @SerializedName("myTrackerTokenSDK")
    private var myTrackerToken: String? = null,
    @SerializedName("mixpanelToken")
    private var mixpanelToken: String? = null,
    @SerializedName("appMetricaToken")
    private var appMetricaToken: String? = null,

    @SerializedName("showFBLoginButton")
    private var showFbLoginButton: Boolean = true,
    @SerializedName("showGoogleLoginButton")
    private var showGoogleLoginButton: Boolean = true,
    @SerializedName("showGooglePlayLoginButton")
    private var showGooglePlayLoginButton: Boolean = true,
    @SerializedName("showHWLoginButton")
    private var showHwLoginButton: Boolean = false,
    @SerializedName("showVKLoginButton")
    private var showVkLoginButton: Boolean = true,

    @SerializedName("passwordRestoreURL")
    private var passwordRestoreUrl: String? = null,
    @SerializedName("isAutoGuestAllowed")
    private var isAutoGuestAllowed: Boolean = true,
    @SerializedName("updater")
    private var updater: Updater? = null,
    @SerializedName("fuck_gp")
    private val fuckGp: FuckGp? = null,
    @SerializedName("allowBackButtonForWebView")
    private var allowBackButtonForWebView: Boolean = true,
    @SerializedName("supportURL")
    private var supportUrl: String? = null,

    @SerializedName("agreementURL")
    private var agreementUrl: String? = null,
    @SerializedName("communityURL")
    private var communityUrl: String? = null,
    @SerializedName("actions_menu")
    private var actionsMenu: ActionsMenuResponse? = null,
    @SerializedName("zendesk")
    private val zendesk: Zendesk? = null,
    @SerializedName("devToDevAppID")
    private val devToDevAppId: String? = null,
    @SerializedName("devToDevSecretKey")
    private val devToDevSecretKey: String? = null,
    @SerializedName("enable_login_callback")
    private val enableLoginCallback: Boolean? = false,
    @SerializedName("xiaomi_webhook_url")
    private val xiaomiWebHookUrl: String? = null,
    @SerializedName("inbox")
    private var inbox: InboxKeys? = null,
    @SerializedName("rustore")
    private var ruStore: RuStoreKeys? = null,
    @SerializedName("useNativePayments")
    private var useNativePayments: Boolean? = false,
    @SerializedName("edgesPaddings")
    private var edgesPaddings: EdgesPaddings? = null,
) {

    // Writes every value without a return and overwrites what an earlier call stored. A call with
    // a response whose fields are null assigns null to the nullable prefs, so the old values are
    // cleared rather than kept. The one exception is appsflyerHost, which is written only when
    // present. Calling it twice repeats the side effects: a second analytics start and a second
    // delayed update check.
    fun saveToPrefs() {
        // The safe call sends null straight to the pref when the key is absent, and hash() is
        // skipped in that case. The same pattern repeats for each string key below.
        PrefUser.FirebaseDatabaseUrl = firebaseDatabaseUrl?.hash()

        PrefUser.FirebaseApiKey = firebaseApiKey?.hash()
        PrefUser.FirebaseStorageBucket = firebaseStorageBucket?.hash()
        PrefUser.FirebaseApplicationId = firebaseApplicationId?.hash()
        PrefUser.FirebaseClientTokenId = firebaseClientTokenId?.hash()
        PrefUser.firebaseProjectID = firebaseProjectId?.hash()
        PrefUser.facebookKey = facebookKey?.hash()

        PrefUser.googleOAuthWebId = googleOAuthWebId?.hash()

        // Unlike the other keys, vkKey is parsed as an integer. A missing value stores 0 and
        // "51234" stores 51234. A string that is not a whole number makes toInt throw
        // NumberFormatException, which aborts every write after this line.
        PrefUser.vkKey = vkKey?.toInt() ?: 0

        PrefUser.authAppIdFb = authAppIdFb?.hash()
        PrefUser.authAppIdGoogle = authAppIdGoogle?.hash()
        PrefUser.authAppIdGooglePlay = authAppIdGooglePlay?.hash()
        PrefUser.authAppIdVk = authAppIdVk?.hash()
        PrefUser.authAppIdHuawei = authAppIdHuawei?.hash()
        PrefUser.googleBillingLicenseKey = googleBillingLicenseKey?.hash()

        PrefUser.amplitudeKey = amplitudeToken?.hash()
        PrefUser.appsflyerToken = appsflyerToken?.hash()
        // The guard keeps the stored host when the response omits it, so an absent host leaves the
        // earlier value in place instead of writing null. The !! cannot fail here because this is
        // a single-threaded read of a property checked just above.
        if (appsflyerHost != null) {
            PrefUser.appsflyerHost = appsflyerHost!!
        }
        PrefUser.myTrackerToken = myTrackerToken?.hash()
        PrefUser.mixpanelToken = mixpanelToken?.hash()
        PrefUser.appMetricaToken = appMetricaToken?.hash()

        PrefUser.devToDevAppID = devToDevAppId?.hash()
        PrefUser.devToDevSecretKey = devToDevSecretKey?.hash()

        // The app id is stored before the RuStore client check two lines down. A client created
        // there therefore finds the id already in PrefUser.
        PrefUser.ruStoreAppId = ruStore?.applicationId?.hash()
        // Falls back to "octoscheme" when the rustore block is missing or has no deepLinkScheme,
        // so the scheme pref is never null after this call.
        PrefUser.ruStoreScheme = ruStore?.deepLinkScheme ?: "octoscheme"
        // A first start registers billing before the app id is stored: the RuStore client is made now.
        if (PrefGame.publishType == PublishType.RUSTORE && TortaFen.getInstance().pay.ruStoreBillingClient == null) initRuStoreClient(TortaFen.getInstance().pay)

        // Collapses the nullable flag: both null and false store false, and only an explicit true
        // enables native payments.
        PrefUser.useNativePayments = useNativePayments == true

        PrefUI.showFbLoginButton = showFbLoginButton
        PrefUI.showGoogleLoginButton = showGoogleLoginButton
        PrefUI.showGooglePlayLoginButton = showGooglePlayLoginButton
        PrefUI.showVkLoginButton = showVkLoginButton
        PrefUI.showHwLoginButton = showHwLoginButton

        // The restore and agreement URLs are copied as received, without hash(), and a missing URL
        // stores null.
        PrefGame.passwordRestoreURL = passwordRestoreUrl
        PrefGame.isAutoGuestAllowed = isAutoGuestAllowed
        PrefGame.allowBackButtonForWebView = allowBackButtonForWebView
        PrefGame.agreementURL = agreementUrl

        // Only the url of the inbox object is kept. A missing inbox block stores null.
        PrefSession.inboxURI = inbox?.url

        // Runs after every analytics token above, including the AppMetrica and DevToDev values,
        // has been written to PrefUser.
        TortaFen.getInstance().analytic.initAnalytics()
        // The update check runs 3000 ms later on the main looper, whatever thread called
        // saveToPrefs. If updater is null, the posted block does nothing. The lambda holds this
        // response object until it runs.
        Handler(Looper.getMainLooper()).postDelayed({ updater?.checkUpdate() }, 3000)
        // Each nested object writes its own preferences, and a missing block skips its call
        // entirely without clearing what it stored before.
        actionsMenu?.saveToPref()
        zendesk?.saveToPrefs()
        fuckGp?.saveToPrefs()

        // Like useNativePayments, null and false both store false, so the callback on start is
        // enabled only by an explicit true.
        PrefSession.enableLoginCallbackOnStart = enableLoginCallback == true
        PrefGame.xiaomiWebHookURL = xiaomiWebHookUrl

        // Marks the keys as present once the writes above have finished, even when the response
        // carried no tokens at all.
        PrefAnalytics.isKeysEmpty = false
        edgesPaddings?.saveToPrefs()
    }

    // Compares all constructor fields, including supportUrl and communityUrl, which saveToPrefs
    // never writes. Nested objects are compared through their own equals. Any single mismatch
    // returns false at once. Two responses differing only in an ignored JSON key are still equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AuthDataResponse) return false

        if (firebaseDatabaseUrl != other.firebaseDatabaseUrl) return false
        if (firebaseApplicationId != other.firebaseApplicationId) return false
        if (facebookKey != other.facebookKey) return false
        if (googleOAuthWebId != other.googleOAuthWebId) return false
        if (firebaseClientTokenId != other.firebaseClientTokenId) return false
        if (firebaseProjectId != other.firebaseProjectId) return false
        if (vkKey != other.vkKey) return false
        if (firebaseApiKey != other.firebaseApiKey) return false
        if (firebaseStorageBucket != other.firebaseStorageBucket) return false
        if (authAppIdFb != other.authAppIdFb) return false
        if (authAppIdGoogle != other.authAppIdGoogle) return false
        if (authAppIdGooglePlay != other.authAppIdGooglePlay) return false
        if (authAppIdVk != other.authAppIdVk) return false
        if (authAppIdHuawei != other.authAppIdHuawei) return false
        if (googleBillingLicenseKey != other.googleBillingLicenseKey) return false
        if (amplitudeToken != other.amplitudeToken) return false
        if (appsflyerToken != other.appsflyerToken) return false
        if (appsflyerHost != other.appsflyerHost) return false
        if (myTrackerToken != other.myTrackerToken) return false
        if (mixpanelToken != other.mixpanelToken) return false
        if (appMetricaToken != other.appMetricaToken) return false
        if (showFbLoginButton != other.showFbLoginButton) return false
        if (showGoogleLoginButton != other.showGoogleLoginButton) return false
        if (showGooglePlayLoginButton != other.showGooglePlayLoginButton) return false
        if (showHwLoginButton != other.showHwLoginButton) return false
        if (showVkLoginButton != other.showVkLoginButton) return false
        if (passwordRestoreUrl != other.passwordRestoreUrl) return false
        if (isAutoGuestAllowed != other.isAutoGuestAllowed) return false
        // The nested types decide equality for updater, fuckGp, actionsMenu, zendesk, inbox,
        // ruStore and edgesPaddings. If they do not override equals, two separately parsed but
        // identical blocks compare unequal.
        if (updater != other.updater) return false
        if (fuckGp != other.fuckGp) return false
        if (allowBackButtonForWebView != other.allowBackButtonForWebView) return false
        if (supportUrl != other.supportUrl) return false
        if (agreementUrl != other.agreementUrl) return false
        if (communityUrl != other.communityUrl) return false
        if (actionsMenu != other.actionsMenu) return false
        if (zendesk != other.zendesk) return false
        if (devToDevAppId != other.devToDevAppId) return false
        if (devToDevSecretKey != other.devToDevSecretKey) return false
        if (enableLoginCallback != other.enableLoginCallback) return false
        if (xiaomiWebHookUrl != other.xiaomiWebHookUrl) return false
        if (inbox != other.inbox) return false
        if (ruStore != other.ruStore) return false
        if (useNativePayments != other.useNativePayments) return false
        if (edgesPaddings != other.edgesPaddings) return false

        return true
    }

    // Non-null booleans contribute 1 or 0 to the hash
    override fun hashCode(): Int {
        // Folds the fields in the same order as equals, multiplying by 31 before adding each
        // field. A null field adds 0, so equal objects always give equal codes. For example, with
        // the first field hashing to 5 and the second to 7, result becomes 31 * 5 + 7 = 162 before
        // the third field is added. Int overflow wraps silently.
        var result = firebaseDatabaseUrl?.hashCode() ?: 0
        result = 31 * result + (firebaseApplicationId?.hashCode() ?: 0)
        result = 31 * result + (facebookKey?.hashCode() ?: 0)
        result = 31 * result + (googleOAuthWebId?.hashCode() ?: 0)
        result = 31 * result + (firebaseClientTokenId?.hashCode() ?: 0)
        result = 31 * result + (firebaseProjectId?.hashCode() ?: 0)
        result = 31 * result + (vkKey?.hashCode() ?: 0)
        result = 31 * result + (firebaseApiKey?.hashCode() ?: 0)
        result = 31 * result + (firebaseStorageBucket?.hashCode() ?: 0)
        result = 31 * result + (authAppIdFb?.hashCode() ?: 0)
        result = 31 * result + (authAppIdGoogle?.hashCode() ?: 0)
        result = 31 * result + (authAppIdGooglePlay?.hashCode() ?: 0)
        result = 31 * result + (authAppIdVk?.hashCode() ?: 0)
        result = 31 * result + (authAppIdHuawei?.hashCode() ?: 0)
        result = 31 * result + (googleBillingLicenseKey?.hashCode() ?: 0)
        result = 31 * result + (amplitudeToken?.hashCode() ?: 0)
        result = 31 * result + (appsflyerToken?.hashCode() ?: 0)
        result = 31 * result + (appsflyerHost?.hashCode() ?: 0)
        result = 31 * result + (myTrackerToken?.hashCode() ?: 0)
        result = 31 * result + (mixpanelToken?.hashCode() ?: 0)
        result = 31 * result + (appMetricaToken?.hashCode() ?: 0)
        // With every string field null and all five button flags at their defaults, true, true,
        // true, false, true, these steps add 1, 1, 1, 0 and 1.
        result = 31 * result + (if (showFbLoginButton) 1 else 0)
        result = 31 * result + (if (showGoogleLoginButton) 1 else 0)
        result = 31 * result + (if (showGooglePlayLoginButton) 1 else 0)
        result = 31 * result + (if (showHwLoginButton) 1 else 0)
        result = 31 * result + (if (showVkLoginButton) 1 else 0)
        result = 31 * result + (passwordRestoreUrl?.hashCode() ?: 0)
        result = 31 * result + (if (isAutoGuestAllowed) 1 else 0)
        result = 31 * result + (updater?.hashCode() ?: 0)
        result = 31 * result + (fuckGp?.hashCode() ?: 0)
        result = 31 * result + (if (allowBackButtonForWebView) 1 else 0)
        result = 31 * result + (supportUrl?.hashCode() ?: 0)
        result = 31 * result + (agreementUrl?.hashCode() ?: 0)
        result = 31 * result + (communityUrl?.hashCode() ?: 0)
        result = 31 * result + (actionsMenu?.hashCode() ?: 0)
        result = 31 * result + (zendesk?.hashCode() ?: 0)
        result = 31 * result + (devToDevAppId?.hashCode() ?: 0)
        result = 31 * result + (devToDevSecretKey?.hashCode() ?: 0)
        // This field and useNativePayments are nullable Booleans, so they use the boxed
        // Boolean.hashCode: 1231 for true, 1237 for false and 0 for null. That differs from the 1
        // or 0 used for the non-null flags.
        result = 31 * result + (enableLoginCallback?.hashCode() ?: 0)
        result = 31 * result + (xiaomiWebHookUrl?.hashCode() ?: 0)
        result = 31 * result + (inbox?.hashCode() ?: 0)
        result = 31 * result + (ruStore?.hashCode() ?: 0)
        result = 31 * result + (useNativePayments?.hashCode() ?: 0)
        result = 31 * result + (edgesPaddings?.hashCode() ?: 0)
        return result
    }

    // Prints the values as received, before any hash() call, so tokens and keys appear in full in
    // the string. Most labels follow the JSON keys, for example firebaseProjectID and supportURL.
    // A few use other spellings, such as showVKLoginButtonToken and actionsMenuResponse.
    override fun toString(): String {
        return "AuthDataResponse(firebaseDatabaseUrl=$firebaseDatabaseUrl, firebaseApplicationId=$firebaseApplicationId, facebookKey=$facebookKey, googleOAuthWebId=$googleOAuthWebId, firebaseClientTokenId=$firebaseClientTokenId, firebaseProjectID=$firebaseProjectId, vkKey=$vkKey, firebaseApiKey=$firebaseApiKey, firebaseStorageBucket=$firebaseStorageBucket, authAppIdFb=$authAppIdFb, authAppIdGoogle=$authAppIdGoogle, authAppIdGooglePlay=$authAppIdGooglePlay, authAppIdVk=$authAppIdVk, authAppIdHuawei=$authAppIdHuawei, googleBillingLicenseKey=$googleBillingLicenseKey, amplitudeToken=$amplitudeToken, appsflyerToken=$appsflyerToken, appsflyerHost=$appsflyerHost, myTrackerToken=$myTrackerToken, mixpanelToken=$mixpanelToken, appMetricaToken=$appMetricaToken, showFBLoginButton=$showFbLoginButton, showGoogleLoginButton=$showGoogleLoginButton, showGooglePlayLoginButton=$showGooglePlayLoginButton, showHWLoginButton=$showHwLoginButton, showVKLoginButtonToken=$showVkLoginButton, passwordRestoreURL=$passwordRestoreUrl, isAutoGuestAllowed=$isAutoGuestAllowed, updater=$updater, fuckGp=$fuckGp, allowBackButtonForWebView=$allowBackButtonForWebView, supportURL=$supportUrl, agreementURL=$agreementUrl, communityURL=$communityUrl, actionsMenuResponse=$actionsMenu, zendesk=$zendesk, devToDevAppID=$devToDevAppId, devToDevSecretKey=$devToDevSecretKey, enableLoginCallback=$enableLoginCallback, xiaomiWebHookURL=$xiaomiWebHookUrl, inbox=$inbox, ruStore=$ruStore, useNativePayments=$useNativePayments, edgesPaddings=$edgesPaddings)"
    }
}
