/*
 * Holds the sign-in options that are read when the Google sign-in client is first built.
 */
package app.googlelogin

import login.PlatformConfig

class GooglePlayConfig : PlatformConfig() {
    var requestEmail = false
    var requestProfile = false
    var idToken: String? = null
}
