package app.googlelogin

import login.BaseWebAuthClient

/**
 * All options default to off; with a null or blank idToken, no ID token is requested.
 */
class GooglePlayConfig : BaseWebAuthClient() {
    var requestEmail = false
    var requestProfile = false
    var idToken: String? = null
}
