package login2

import login.BaseWebAuthClient

/**
 * requestEmail adds the email scope; clientTokenId is passed to requestIdToken.
 */
class GoogleOptions : BaseWebAuthClient() {
    var requestEmail = false
    var clientTokenId = ""
}
