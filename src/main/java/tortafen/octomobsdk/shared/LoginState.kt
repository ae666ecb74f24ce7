/*
 * Lists each sign-in method a session can have, NONE meaning none.
 */
package tortafen.octomobsdk.shared

enum class LoginState {
    NONE, GUEST, EMAIL, FACEBOOK, VKONTAKTE,
    GOOGLE, GOOGLE_PLAY, HUAWEI
}
