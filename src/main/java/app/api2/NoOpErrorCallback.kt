package app.api2

import network.ApiFailure

/**
 * An error callback that ignores every failure.
 */
object NoOpErrorCallback : (ApiFailure) -> Unit {
    override fun invoke(failure: ApiFailure) {}
}
