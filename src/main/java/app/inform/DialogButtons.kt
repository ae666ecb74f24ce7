/*
 * Button sets for WarningDialog, identified by the Int code stored in its arguments.
 */
package app.inform

enum class DialogButtons(val code: Int) {
    YES_NO(0),
    OK(1)
}
