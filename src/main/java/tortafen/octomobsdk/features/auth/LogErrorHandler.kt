/*
 * Failure callback that logs the error's localized message under the TortaFen tag, or an empty
 * message when there is none.
 */
package tortafen.octomobsdk.features.auth

import android.util.Log
import errors.ApiFailure

/**
 * Simple error logger.
 */
object LogErrorHandler : (ApiFailure) -> Unit {
    override fun invoke(error: ApiFailure) {
        Log.e("TortaFen", error.localizedMessage ?: "")
    }
}
