package tortafen.platform

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.auth.WeakRefFactory
import callbacks.LoginListener
import io.reactivex.disposables.CompositeDisposable

abstract class PlatformHandler(activity: FragmentActivity) {

    var callback: LoginListener? = null
    val disposables = CompositeDisposable()
    /**
     * The activity is held through this delegate rather than a plain field; getActivity may return
     * null, so callers must check it.
     */
    val activityDelegate = WeakRefFactory.create()

    init {
        // Runs during construction, before any subclass initializer, so subclasses can read the
        // activity in their own init blocks.
        activityDelegate.setValue(this, activityProperties[0], activity)
    }

    /**
     * FragmentActivity getter and setter
     */
    var activity: FragmentActivity?
        get() = activityDelegate.getValue(this, activityProperties[0]) as FragmentActivity?
        set(value) {
            activityDelegate.setValue(this, activityProperties[0], value)
        }

    companion object {
        /**
         * The name and getter signature here must match getActivity exactly, since this reference
         * is what the delegate receives on every get and set.
         */
        val activityProperties = arrayOf(PropertyFactory.createMutableProperty(PlatformHandler::class.java, "activity", "getActivity()Landroidx/fragment/app/FragmentActivity;", 0))
    }

    /**
     * Starts this platform's login.
     */
    open fun login() = openLogin()

    /**
     * Starts the login; handlers that override login() start it there instead.
     */
    open fun openLogin() {}

    /**
     * Handles an activity result.
     *
     * @param requestCode The request code of the result.
     * @param resultCode The result code of the result.
     * @param data The result data, if any.
     */
    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
