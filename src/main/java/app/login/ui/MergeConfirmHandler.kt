/*
 * Calls submit(true) only when the user confirmed; declining does nothing.
 */
package app.login.ui

internal class MergeConfirmHandler(private val fragment: AuthDialog): (Boolean) -> Unit {
    override fun invoke(confirmed: Boolean) {

        if (confirmed) fragment.submit(true)
    }
}
