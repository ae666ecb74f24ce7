/*
 * A plain mutable record that a sign-in handler fills field by field; any field it leaves unset
 * keeps its default.
 */
package login

/**
 * What a platform handler reports after a sign-in.
 */
class LoginResult {
    var platform: LoginPlatform = LoginPlatform.GOOGLE
    var result = false
    var id = ""
    var name = ""
    var profilePicture = ""
    var thumbnailPicture = ""
    var firstName: String? = ""
    var nickname = ""
    var email = ""
    var emailVerified = false
    var accessToken = ""
    var gender = ""

    /**
     * Prints five fields only; the access token stays out.
     */
    override fun toString() = "LoginResult(platform=$platform, result=$result, id=$id, name=$name, email=$email)"
}
