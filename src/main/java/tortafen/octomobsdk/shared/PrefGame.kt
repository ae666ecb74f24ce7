/*
 * Persists game configuration through Kotpref: the store type, service links, which menu buttons
 * show, floating-button placement and language. getStoreName turns the stored publishType into a
 * store label.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.enumpref.enumValuePref
import java.util.Locale

object PrefGame : KotprefModel() {
    var gameBundle by stringPref()
    var obveRelUrl by nullableStringPref(null)
    /**
     * Stored by enum constant name, with GOOGLE as the default.
     */
    var publishType by enumValuePref<PublishType>(PublishType.GOOGLE)
    var passwordRestoreURL by nullableStringPref(null)
    var isAutoGuestAllowed by booleanPref(true)
    var allowBackButtonForWebView by booleanPref(true)
    var agreementURL by nullableStringPref(null)
    var supportURL by nullableStringPref(null)
    var communityURL by nullableStringPref(null)
    var showBtServer by booleanPref(true)
    var showBtExit by booleanPref(true)
    var showBtAuth by booleanPref(true)
    var showBtCommunity by booleanPref(true)
    var showBtSupport by booleanPref(true)
    /**
     * Colour string in #AARRGGBB form; the default is semi-transparent black.
     */
    var bgColor by stringPref("#66000000")
    var showBtBuy by booleanPref(true)
    var showFloatingButton by booleanPref(false)
    /**
     * The floating button's position and size, each 0 until stored.
     */
    var fbXPercent by intPref(0)
    var fbYPercent by intPref(0)
    var fbWidth by intPref(0)
    var fbHeight by intPref(0)
    /**
     * The default is the device language code, such as "en", taken when the object initializes.
     */
    var currentLang by stringPref(Locale.getDefault().language)
    val supportedLangs by stringSetPref()
    /**
     * Read-only; the default is the country of the resource configuration's locale, fixed when the
     * object initializes.
     */
    val currentCounty by stringPref(context.resources.configuration.locale.country)
    var payablePacks by nullableStringPref()
    var xiaomiWebHookURL by nullableStringPref()
    var useAuthToken4SupportLinks by booleanPref(true)
    var useAuthToken4CommunityLinks by booleanPref(true)

    /**
     * For example, SAMSUNG gives "samsung" and APPBAZAR gives "app_bazar"; any type not listed
     * gives "android_apk".
     */
    fun getStoreName(): String {
        return when (publishType) {
            PublishType.GOOGLE -> "android"
            PublishType.HUAWEI -> "huawei"
            PublishType.RUSTORE -> "rustore"
            PublishType.XIAOMI -> "xiaomi"
            PublishType.SAMSUNG -> "samsung"
            PublishType.APPBAZAR -> "app_bazar"
            else -> "android_apk"
        }
    }
}
