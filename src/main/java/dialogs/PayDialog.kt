/*
 * A confirm-purchase DialogFragment whose outcome is settled in onDismiss. The bought flag is set
 * only by the Buy button; it keeps onCancel from running when the dialog closes after a purchase.
 * Both buttons close the dialog with dismissAllowingStateLoss, so they still work after the
 * fragment state has been saved.
 */
package dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import menu.localize
import tortafen.octomobsdk.R

/**
 * Asks the user to confirm a purchase: "Buy" closes the dialog and runs [onBuy]; "Cancel" or
 * back runs [onCancel].
 */
class PayDialog(
    private val onBuy: () -> Unit = {},
    private val onCancel: (() -> Unit)? = null
) : DialogFragment() {

    private var bought = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.pay_dialog, container, false).apply {
            findViewById<TextView>(R.id.payMessage).text = localize("Continue to payment?")
            findViewById<Button>(R.id.payBuy).apply {
                text = localize("Buy")
                setOnClickListener {
                    // Set before the dismiss request, so onDismiss skips onCancel whenever it
                    // runs. onBuy runs after that request.
                    bought = true
                    dismissAllowingStateLoss()
                    onBuy()
                }
            }
            findViewById<Button>(R.id.payCancel).apply {
                text = localize("Cancel")
                setOnClickListener { dismissAllowingStateLoss() }
            }
        }

    /** Shows the progress and locks the buttons while a request runs. */
    fun setLoading(loading: Boolean) {
        // Does nothing before the view exists or after it has been destroyed.
        val root = view ?: return
        root.findViewById<View>(R.id.payProgress).visibility = if (loading) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.payBuy).isEnabled = !loading
        root.findViewById<View>(R.id.payCancel).isEnabled = !loading
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Cancel, back and any other dismissal without Buy all lead here and run onCancel.
        if (!bought) onCancel?.invoke()
    }
}
