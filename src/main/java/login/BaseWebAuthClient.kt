package login

/**
 * A platform's sign-in options, registered in PlatformManager.configs.
 */
open class BaseWebAuthClient {
    var enabled = false
}
