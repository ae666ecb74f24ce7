package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel

/**
 * What the server says about the SDK's own screens: which social buttons show, and how dialogs
 * treat the display cutout ("shortEdges", "never" or default; 0 = the system inset, else dp).
 */
object PrefUI : KotprefModel() {
    var showFbLoginButton by booleanPref(true)
    var showGoogleLoginButton by booleanPref(true)
    var showGooglePlayLoginButton by booleanPref(true)
    var showVkLoginButton by booleanPref(true)
    /**
     * Huawei stays off unless the server turns it on; the others default to shown.
     */
    var showHwLoginButton by booleanPref(false)

    /**
     * Used until the server sends a value.
     */
    var edgesSystem by stringPref("shortEdges")
    var edgesLeft by intPref(0)
    var edgesTop by intPref(0)
    var edgesRight by intPref(0)
    var edgesBottom by intPref(0)
}
