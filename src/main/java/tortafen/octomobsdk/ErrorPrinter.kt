/*
 * Function object that prints the stack trace of any ApiFailure passed to it.
 */
package tortafen.octomobsdk

import errors.ApiFailure

object ErrorPrinter : (ApiFailure) -> Unit {

	override fun invoke(error: ApiFailure) {
		error.printStackTrace()
	}
}
