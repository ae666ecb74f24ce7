/*
 * Reports keyboard open and closed changes for an activity to a callback. The constructor sends
 * the current state once, registers itself as a lifecycle observer and attaches a global layout
 * listener to the content view. On each layout pass, the listener compares isKeyboardOpen() with
 * its cached state and calls the callback only when the state changes. The listener is detached on
 * pause and attached again on resume.
 */
package tortafen.common

import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.api2.getContentView
import app.api2.isKeyboardOpen

class KeyboardEventListener(private val activity: FragmentActivity, private val callback: (Boolean) -> Unit) :
    LifecycleObserver {

    private val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        // Seeded when the object is built, just before init sends the initial state, so a first
        // layout pass with no change reports nothing.
        var keyboardOpen = activity.isKeyboardOpen()
        override fun onGlobalLayout() {
            val lastState = keyboardOpen
            val newState = activity.isKeyboardOpen()

            if (newState == lastState) {
                return
            }

            if (newState) {
                onKeyboardOpened()
            } else {
                onKeyboardClosed()
            }

            keyboardOpen = newState
        }
    }

    init {
        // The callback runs once here, before any listener exists, whether the keyboard is open or
        // closed.
        dispatchKeyboardState(activity.isKeyboardOpen())
        activity.lifecycle.addObserver(this)
        addLayoutListener()
    }

    private fun onKeyboardClosed() {
        callback(false)
    }

    private fun onKeyboardOpened() {
        callback(true)
    }

    /**
     * The listener is removed on pause and added again on resume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onLifecyclePause() {
        activity.getContentView().viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onLifecycleResume() {
        addLayoutListener()
    }

    private fun addLayoutListener() {
        // Removed first, so init and a resume never add it twice.
        activity.getContentView().viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        activity.getContentView().viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    private fun dispatchKeyboardState(state: Boolean) {
        when (state) {
            true -> onKeyboardOpened()
            else -> onKeyboardClosed()
        }
    }
}
