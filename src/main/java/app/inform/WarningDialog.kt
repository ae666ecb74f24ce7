/*
 * A message dialog with a title, a text and either Yes/No or OK buttons. create stores the title,
 * text and mode code in the arguments through ArgumentProperty. onViewCreated reads them back,
 * maps the code to a DialogButtons entry, labels the buttons, hides the negative button for OK and
 * binds the clicks. onPositive, onNegative and dismissOnClick are plain fields that the caller
 * sets after create.
 */
package app.inform

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import menu.localize
import tortafen.octomobsdk.R
import app.api2.ViewUtils

class WarningDialog : BaseDialogFragment() {

    companion object Factory {

        fun create(title: String, text: String, mode: DialogButtons): WarningDialog {
            val result = WarningDialog()
            result.title = title
            result.text = text
            // Stored as its Int code; onViewCreated finds the entry again by matching this code.
            result.mode = mode.code
            return result
        }

        /**
         * The close button counts as a negative answer, but it always dismisses, whatever
         * dismissOnClick says.
         */
        internal fun WarningDialog.onCloseClicked(view: View) {
            onNegative?.invoke()
            dismissDialog()
        }

        internal fun WarningDialog.onPositiveClicked(view: View) {
            onPositive?.invoke()
            // With dismissOnClick false the dialog stays open, so the callback decides when to
            // close it.
            if (dismissOnClick) {
                dismissDialog()
            }
        }

        internal fun WarningDialog.onNegativeClicked(view: View) {
            onNegative?.invoke()
            if (dismissOnClick) {
                dismissDialog()
            }
        }
    }

    private var title by ArgumentProperty<String>()
    private var text by ArgumentProperty<String>()
    private var mode by ArgumentProperty<Int>()
    var onPositive: (() -> Unit)? = null
    var onNegative: (() -> Unit)? = null
    var dismissOnClick = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called after super.onCreate, so it replaces the base class's full-screen style with
        // STYLE_NORMAL and this theme before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.Base_Theme_AppCompat_Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_inform, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Transparent, so only the inflated layout's own background is drawn.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // first throws NoSuchElementException if the stored code matches no entry.
        when (DialogButtons.values().first { it.code == mode }) {
            DialogButtons.YES_NO -> {
                requireView().findViewById<Button>(R.id.btNegative).text = localize("No")
                requireView().findViewById<Button>(R.id.btPositive).text = localize("Yes")
            }

            DialogButtons.OK -> {
                requireView().findViewById<Button>(R.id.btPositive).text = "Ok"
            }
        }

        requireView().findViewById<TextView>(R.id.tvTitle).text = title
        requireView().findViewById<TextView>(R.id.tvText).text = text

        // Only OK hides the negative button; YES_NO keeps both buttons.
        when (DialogButtons.values().first { it.code == mode }) {
            DialogButtons.OK -> {
                // hide 'No'
                ViewUtils.hide(requireView().findViewById<Button>(R.id.btNegative))
            }

            else -> {
            }
        }

        bindButtons()
    }

    /**
     * requireView throws if this is called before the view exists, so it runs at the end of
     * onViewCreated.
     */
    fun bindButtons() {
        requireView().findViewById<Button>(R.id.btClose).setOnClickListener { onCloseClicked(it) }
        requireView().findViewById<Button>(R.id.btPositive).setOnClickListener { onPositiveClicked(it) }
        requireView().findViewById<Button>(R.id.btNegative).setOnClickListener { onNegativeClicked(it) }
    }
}
