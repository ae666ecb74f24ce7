package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import tortafen.octomobsdk.R

/** A progress shown over the game (tag "PayLoad") while a payment request runs. */
class PayLoadDialog : DialogFragment() {
    /**
     * Inflates the layout only; it holds no state and sets no listeners of its own.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.pay_load_dialog, container, false)
}
