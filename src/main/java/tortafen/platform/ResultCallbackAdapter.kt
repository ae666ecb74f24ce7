/*
 * Splits one nullable result-or-error callback into separate success and error handlers.
 */
package tortafen.platform

import callbacks.LoginListener
import exception.LoginException
import login.LoginResult

class ResultCallbackAdapter(val successHandler: (LoginResult) -> Unit, val errorHandler: (Throwable) -> Unit): LoginListener {

    override fun onResult(result: LoginResult?, error: Throwable?) {
        // A non-null error always wins, even when a result is present. If both are null, the error
        // handler gets a generic LoginException.
        if (result != null && error == null) {
            successHandler(result)

        } else if (error != null) {
            errorHandler(error)

        } else {
            errorHandler(LoginException("Unknown error"))

        }
    }
}
