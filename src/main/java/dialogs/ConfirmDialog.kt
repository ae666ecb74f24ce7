package dialogs

import androidx.fragment.app.FragmentActivity
import app.inform.DialogButtons
import app.inform.WarningDialog
import menu.NoClickListener
import menu.YesClickListener
import menu.localize

/**
 * Asks whether to go on with an account that is linked to another profile; answers true on Yes.
 */
fun showConfirmDialog(activity: FragmentActivity, result: (Boolean) -> Unit) {
    val dialog = WarningDialog.create(
        localize("Warning!"),
        localize("This account is linked to another profile. Continue with it?"),
        DialogButtons.YES_NO
    )
    dialog.onPositive = YesClickListener(result)
    dialog.onNegative = NoClickListener(result)
    try {
        // commitAllowingStateLoss shows it even after the state is saved; if the transaction still
        // throws, result is never called.
        activity.supportFragmentManager.beginTransaction().add(dialog, "Inform").commitAllowingStateLoss()
    } catch (e: IllegalStateException) {
        // Fragment state is already saved, the dialog is skipped
    }
}
