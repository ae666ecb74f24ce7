package auth

/**
 * A login result's platform as the server exchange names it (LoginResultHandler) and as the login
 * state records it (handleLoginSuccess).
 */
enum class AuthPlatform {
    /**
     * Each _ON_TIME entry is a value separate from its base platform, not a flag on it.
     */
    GOOGLE, GOOGLE_PLAY, GOOGLE_ON_TIME, DEBUG, FACEBOOK, FACEBOOK_ON_TIME, HUAWEI,
    VKONTAKTE, VKONTAKTE_ON_TIME, MAILRU, ODNOKLASSNIKI, GUEST
}
