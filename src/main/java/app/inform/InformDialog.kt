/*
 * Shows a URL in a web view inside a dialog fragment, either full-screen with its own theme or as
 * a regular dialog. newInstance stores the URL and the full-screen and blocked flags as fragment
 * arguments, and the lifecycle callbacks read them back to pick the theme, the layout and how the
 * back key behaves. onViewCreated hands the web view this fragment, loads the URL and hooks up the
 * Continue button. A click on that button runs onContinue and then closes the dialog unless
 * closeOnContinue is false.
 */
package app.inform

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.api2.setVisible
import menu.localize
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.ui.views.InformWebView

internal class InformDialog : BaseDialogFragment() {
    companion object {
        fun newInstance(
            url: String,
            fullScreen: Boolean,
            blocked: Boolean
        ): InformDialog =
            InformDialog().apply {
                // The title is always empty for dialogs built here.
                title = ""
                this@apply.url = url
                this@apply.isFullScreen = fullScreen
                this@apply.isBlocked = blocked
            }

        private fun onContinueClicked(
            dialog: InformDialog,
            view: View
        ) {
            dialog.onContinue?.invoke()
            if (dialog.closeOnContinue) dialog.close()
        }
    }

    /**
     * Backed by ArgumentProperty, so values set in newInstance are read back in the lifecycle
     * callbacks below.
     */
    private var title: String by ArgumentProperty()
    private var url: String by ArgumentProperty()
    private var isFullScreen: Boolean by ArgumentProperty()
    private var isBlocked: Boolean by ArgumentProperty()
    /**
     * These are plain fields, not arguments, so set them on the instance after newInstance
     * returns.
     */
    var closeOnContinue: Boolean = true
    var onContinue: (() -> Unit)? = null

    override fun getTheme() =
        if (isFullScreen) {
            R.style.GameDialogTheme
        } else {
            super.getTheme()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isFullScreen) {
            // Full-screen dialogs get GameDialogTheme through getTheme; all others get the
            // AppCompat dialog style here.
            setStyle(STYLE_NORMAL, R.style.Base_Theme_AppCompat_Dialog)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                // Back closes the dialog only when it is full-screen and not blocked; a dialog
                // that is not full-screen ignores the back key entirely.
                if (isFullScreen && !isBlocked) {
                    super.onBackPressed()
                    close()
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(
            if (isFullScreen) R.layout.dialog_wv_inform_fs else R.layout.dialog_wv_inform,
            container,
            false
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the window background so that only the inflated layout is drawn.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Button visibility follows PrefSupport.showProceedButton, and the safe call skips layouts
        // that have no btContinue.
        requireView().findViewById<Button>(R.id.btContinue)?.also {
            it.setVisible(PrefSupport.showProceedButton)
        }
        requireView().findViewById<Button>(R.id.btContinue)?.text = localize("Continue")
        Log.wtf(logTag, "URL=$url")
        // The web view receives this fragment as its parent before setup runs and before the URL
        // loads.
        requireView().findViewById<InformWebView>(R.id.wvContent).setParent(this)
        requireView().findViewById<InformWebView>(R.id.wvContent).setup()
        requireView().findViewById<InformWebView>(R.id.wvContent).loadUrl(url)
        setupContinueButton()
    }

    private fun setupContinueButton() {
        requireView().findViewById<Button>(R.id.btContinue)?.setOnClickListener { onContinueClicked(this, it) }
    }

}
