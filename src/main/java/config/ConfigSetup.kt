package config

/**
 * Applies a platform's configuration block (the features/auth *Config objects) to its options.
 */
class ConfigSetup<T>(private val block: (T) -> Unit) {
    /**
     * Runs the block on every call; applying twice runs it twice.
     */
    fun applyTo(options: T) = block(options)
}
