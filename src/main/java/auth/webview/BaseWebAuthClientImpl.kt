package auth.webview

import login.PlatformConfig

/**
 * Open so that subclasses can override the base client's behaviour.
 */
open class BaseWebAuthClientImpl : PlatformConfig() {
    var clientId = ""
    var clientSecret = ""
}
