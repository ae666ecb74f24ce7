package auth.webview

import login.PlatformConfig

/**
 * Open so that subclasses can override the base config's behaviour.
 */
open class WebAuthConfig : PlatformConfig() {
    /**
     * Both are empty strings until a config sets them.
     */
    var clientId = ""
    var clientSecret = ""
}
