package auth.webview

import login.BaseWebAuthClient

/**
 * Open so that subclasses can override the base client's behaviour.
 */
open class BaseWebAuthClientImpl : BaseWebAuthClient() {
    var clientId = ""
    var clientSecret = ""
}
