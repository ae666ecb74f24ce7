/*
 * Callback that takes a Boolean result and ignores it.
 */
package app.lang

object IgnoreBoolean : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
    }
}
