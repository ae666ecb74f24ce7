package login

/**
 * A platform's sign-in options, registered in PlatformManager.configs.
 */
open class PlatformConfig {
    /**
     * Off by default; every subclass starts disabled until set.
     */
    var enabled = false
}
