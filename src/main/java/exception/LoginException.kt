package exception

/**
 * A sign-in that cannot go on: platform not configured, cancelled, or no result.
 */
class LoginException(message: String, cause: Throwable? = null) : Exception(message, cause)
