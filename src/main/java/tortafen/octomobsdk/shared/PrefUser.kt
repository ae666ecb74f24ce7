/*
 * Keeps the SDK's user profile, login ids and third-party service keys as properties of a single
 * Kotpref model, so each read or write goes through that library's SharedPreferences storage and
 * survives app restarts. Kotpref must be initialized with a context before any property here is
 * touched.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel

/**
 * User information variables
 */
object PrefUser : KotprefModel() {
    /**
     * Until a value is written, these five read back their placeholder defaults rather than null,
     * so a null check alone cannot show that an id was configured.
     */
    var authAppIdFb by nullableStringPref(default = "FACEBOOK_APP_ID")
    var authAppIdVk by nullableStringPref(default = "VK_APP_ID")
    var authAppIdGoogle by nullableStringPref(default = "1")
    var authAppIdGooglePlay by nullableStringPref(default = "1")
    var authAppIdHuawei by nullableStringPref(default = "HUAWEI_APP_ID")
    /**
     * With no default given, these read null until written.
     */
    var internalClientId by nullableStringPref()
    var adverstingClientId by nullableStringPref()
    var country by nullableStringPref()
    var city by nullableStringPref()
    /**
     * Non-null properties like these read Kotpref's default string until written, never null.
     */
    var userName by stringPref()
    var email by stringPref()
    var platform by stringPref()
    var userNikNameSocial by stringPref()
    var userIdSocial by stringPref()
    var userNikName by stringPref()
    var profilePicture by stringPref()
    var gender by stringPref()
    var age by stringPref()
    var birthday by stringPref()
    var amplitudeKey by nullableStringPref()
    var appsflyerToken by nullableStringPref()
    var appsflyerHost by stringPref("appsflyersdk.com")
    var myTrackerToken by nullableStringPref()
    var mixpanelToken by nullableStringPref()
    var appMetricaToken by nullableStringPref()
    var adMobAppId by stringPref()
    var FirebaseApplicationId by nullableStringPref()
    var FirebaseApiKey by nullableStringPref()
    var FirebaseDatabaseUrl by nullableStringPref()
    var FirebaseStorageBucket by nullableStringPref()
    var FirebaseClientTokenId by nullableStringPref()
    var firebaseProjectID by nullableStringPref()
    var googleOAuthWebId by nullableStringPref()
    var googleBillingLicenseKey by nullableStringPref()
    var facebookKey by nullableStringPref()
    /**
     * Stored as an integer, unlike the string ids above.
     */
    var vkKey by intPref()
    var devToDevAppID by nullableStringPref()
    var devToDevSecretKey by nullableStringPref()
    var userHaveRealAccount by booleanPref(default = false)
    var ruStoreAppId by nullableStringPref()
    var ruStoreScheme by stringPref(default = "octoscheme")
    var useNativePayments by booleanPref(default = false)

    /**
     * Sets the flag to true for good; only a direct assignment can set it back to false.
     */
    fun markUserHaveRealAccount() {
        PrefUser.userHaveRealAccount = true
    }

    // The social login stores these (LoginResultHandler)
    var signInMethod by stringPref()
    /**
     * These keys are separate from gender and birthday above, so writing one pair leaves the other
     * unchanged.
     */
    var userGender by stringPref()
    var userBirthDay by stringPref()
}
