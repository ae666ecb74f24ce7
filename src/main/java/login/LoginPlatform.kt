package login

import auth.AuthPlatform

/**
 * The sign-in platforms. PlatformManager picks each platform's handler by ordinal, so the order is
 * fixed: 0 Google, 1 VK, 4 Google Play, 7 Facebook, 8 Huawei, 9 GitHub. [authPlatform] is the
 * platform as the server exchange names it.
 */
enum class LoginPlatform(val authPlatform: AuthPlatform) {
    /**
     * Add new platforms only at the end; inserting or reordering shifts the ordinals
     * PlatformManager uses.
     */
    GOOGLE(AuthPlatform.GOOGLE),
    VK(AuthPlatform.VKONTAKTE),
    MAILRU(AuthPlatform.MAILRU),
    GOOGLE_ON_TIME(AuthPlatform.GOOGLE_ON_TIME),
    GOOGLE_PLAY(AuthPlatform.GOOGLE_PLAY),
    ODNOKLASSNIKI(AuthPlatform.ODNOKLASSNIKI),
    DEBUG(AuthPlatform.DEBUG),
    FACEBOOK(AuthPlatform.FACEBOOK),
    HUAWEI(AuthPlatform.HUAWEI),
    GITHUB(AuthPlatform.DEBUG)
}
