package callbacks

import login.LoginResult

/**
 * Receives a platform's sign-in outcome: a result with no error on success, an error otherwise.
 */
interface LoginListener {
    /**
     * In the handlers here, one of result and error is null, and never both are set.
     */
    fun onResult(result: LoginResult?, error: Throwable?)
}
