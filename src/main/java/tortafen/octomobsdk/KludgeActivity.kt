/*
 * A FragmentActivity that, on creation, stores itself in the companion's kludgeActivity and passes
 * itself to the onCreate hook. That hook runs before the window is made non-focusable and, on API
 * 26 and above, given the overlay type. Once attached, the window is sized to one by one pixel.
 */
package tortafen.octomobsdk

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity

@SuppressLint("Registered", "RtlHardcoded")
class KludgeActivity() : FragmentActivity() {
    companion object {
        var kludgeActivity: KludgeActivity? = null
        var onCreate: ((KludgeActivity) -> Unit)? = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        window.setLayout(1, 1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        kludgeActivity = this

        onCreate?.invoke(this)

        this.window.attributes.let { params ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            }

            // OR-ing keeps every flag already set and adds only FLAG_NOT_FOCUSABLE, on every API
            // level.
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        }
    }
}
