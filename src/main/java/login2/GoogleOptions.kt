/*
 * Google settings that are read when the sign-in client is built.
 */
package login2

import login.PlatformConfig

class GoogleOptions : PlatformConfig() {
    var requestEmail = false
    var clientTokenId = ""
}
