/*
 * Failure handler that ignores any ApiFailure it is given.
 */
package app.lang

import errors.ApiFailure

object IgnoreApiResult : (ApiFailure) -> Unit {
    override fun invoke(failure: ApiFailure) {
    }
}
