/*
 * Error callback that ignores every failure passed to it.
 */
package app.api2

import errors.ApiFailure

object NoOpErrorCallback : (ApiFailure) -> Unit {
    override fun invoke(failure: ApiFailure) {}
}
