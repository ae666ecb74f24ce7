/*
 * A base DialogFragment that shows full-screen, locks the activity's orientation while it is open,
 * and keeps the system bars hidden. onCreate saves and locks the orientation and sets up a
 * keyboard listener that shows the bars while the keyboard is open and hides them when it closes.
 * setupDialog sets the cutout mode and pads the decor view from the insets. A focus listener is
 * added in setupDialog and onResume and removed in onStop. dismissDialog is the single exit path,
 * used by back press and close(): it restores the orientation, runs onDismiss and then dismisses.
 */
package app.inform

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.fragment.app.DialogFragment
import util.toPx
import tortafen.common.KeyboardEventListener
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.R
import tortafen.octomobsdk.bringDeprecatedActivityToFront
import tortafen.octomobsdk.shared.PrefUI

open class BaseDialogFragment : DialogFragment() {
    /**
     * canonicalName is null for anonymous and local classes, which is why logTag has a fallback.
     */
    private val className = this::class.java.canonicalName
    var onDismiss: (() -> Unit)? = null
    /**
     * Stays null if there was no activity in onCreate, and dismissDialog then leaves the
     * orientation alone.
     */
    private var savedOrientation: Int? = null

    val logTag: String
        get() = className ?: "TortaFen"

    /** Closes the dialog the way the back button does. */
    fun close() = dismissDialog()

    fun showToast(text: String) {
        activity?.runOnUiThread { showMessage(text) }
    }

    fun scheduleHideSystemUi() {
        // Any positive PrefUI.edgesTop turns hiding off completely, including the hides requested
        // by onResume, focus and keyboard close.
        if (PrefUI.edgesTop > 0) return
        // Handler() binds to the calling thread's Looper, so this must be called on a thread that
        // has one. The 1 ms delay makes the change run after the current callback returns.
        Handler().postDelayed({ hideSystemUi() }, 1)
    }

    fun scheduleResetSystemUi() {
        Handler().postDelayed({ resetSystemUi() }, 1)
    }

    /**
     * Kept in a field so onStop removes the same instance that setupDialog and onResume add.
     */
    private val focusListener = ViewTreeObserver.OnWindowFocusChangeListener { onWindowFocusChanged(it) }

    /**
     * Open so subclasses can replace the animation. It runs from onActivityCreated, once the
     * dialog window exists.
     */
    open fun applyWindowAnimation() {
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimationPopUp
    }

    @CallSuper
    final override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        applyWindowAnimation()
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so that the theme is in place when onCreateDialog reads it.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenBaseDialog)
        super.onCreate(savedInstanceState)
        // Saved before locking so that dismissDialog can put the original value back.
        savedOrientation = activity?.requestedOrientation
        // lock the screen to current orientation
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        if (activity != null) {
            val parentActivity = requireActivity()
            // The listener is created here and not stored. An open keyboard shows the bars, and a
            // closed one hides them again.
            KeyboardEventListener(parentActivity) { isOpen ->
                if (isOpen) {
                    scheduleResetSystemUi()
                } else {
                    scheduleHideSystemUi()
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The back button is routed through dismissDialog, so it restores the orientation and runs
        // onDismiss like close().
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                dismissDialog()
            }
        }
    }

    @CallSuper
    final override fun onResume() {
        super.onResume()
        // Added again after onStop; removed first, so it is never there twice.
        dialog?.window?.decorView?.viewTreeObserver?.apply { removeOnWindowFocusChangeListener(focusListener); addOnWindowFocusChangeListener(focusListener) }
        scheduleHideSystemUi()
    }

    @SuppressLint("NewApi")
    @CallSuper
    final override fun onStop() {
        dialog?.window?.decorView?.viewTreeObserver?.removeOnWindowFocusChangeListener(focusListener)
        super.onStop()
    }

    @SuppressLint("NewApi")
    @CallSuper
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // This changes the way how the dialog occupies notch area
        if (Build.VERSION.SDK_INT >= 30) {
            // Only on API 30 and above. The PrefUI values "shortEdges" and "never" select those
            // modes, and any other value gives DEFAULT.
            dialog.window?.attributes?.apply {
                layoutInDisplayCutoutMode = when (PrefUI.edgesSystem) {
                    "shortEdges" -> WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    "never"      -> WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
                    else         -> WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
                }
            }
        }
        // The insets are returned unconsumed after the padding is applied.
        dialog.window?.decorView?.setOnApplyWindowInsetsListener { view, insets ->
            view.applyCutoutInsets(insets)
        }
        dialog.window?.decorView?.viewTreeObserver?.addOnWindowFocusChangeListener(focusListener)
    }

    /**
     * Exceptions from dismissAllowingStateLoss are printed and swallowed, so the orientation
     * restore and callback above have still run.
     */
    fun dismissDialog() {
        savedOrientation?.let {
            activity?.requestedOrientation = it
        }
        onDismiss?.invoke()
        TortaFen.getInstance().bringDeprecatedActivityToFront()
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace() // ignore
        }
    }

    companion object {

        private fun View.applyCutoutInsets(
            insets: WindowInsets,
        ): WindowInsets {
            if (Build.VERSION.SDK_INT >= 28) {
                val cutout = insets.displayCutout

                // For each edge, a PrefUI value of 0 uses the cutout's safe inset, or 0 when there
                // is no cutout, and any other value is converted with toPx. Example: edgesLeft 0
                // with safeInsetLeft 80 gives a left padding of 80, while edgesTop 24 gives
                // toPx(24) whatever the cutout is. Below API 28 the padding is untouched.
                val l = if (PrefUI.edgesLeft == 0) cutout?.safeInsetLeft ?: 0 else toPx(PrefUI.edgesLeft)
                val t = if (PrefUI.edgesTop == 0) cutout?.safeInsetTop ?: 0 else toPx(PrefUI.edgesTop)
                val r = if (PrefUI.edgesRight == 0) cutout?.safeInsetRight ?: 0 else toPx(PrefUI.edgesRight)
                val b = if (PrefUI.edgesBottom == 0) cutout?.safeInsetBottom ?: 0 else toPx(PrefUI.edgesBottom)

                setPadding(l, t, r, b)
            }
            return insets
        }

        @Suppress("DEPRECATION")
        private fun BaseDialogFragment.resetSystemUi() {
            dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }

        @Suppress("DEPRECATION")
        private fun BaseDialogFragment.hideSystemUi() {
            // With IMMERSIVE_STICKY, a swipe shows the bars only for a moment; the LAYOUT flags
            // keep the content laid out as if the bars were absent.
            dialog?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }

        private fun BaseDialogFragment.showMessage(text: String) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show()
        }

        private fun BaseDialogFragment.onWindowFocusChanged(hasFocus: Boolean) {
            // Losing focus does nothing; only regaining it hides the bars again.
            if (hasFocus) scheduleHideSystemUi()
        }
    }
}
