package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.isDebugMode

/**
 * Registered through Application.registerActivityLifecycleCallbacks, this single object receives
 * callbacks for every activity in the process, so each call is tagged with the activity's
 * localClassName.
 */
object ActivityLifecycleLogger : Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(p0: Activity) {
        Log.d("LifecycleCallbacks", "onActivityPaused at " + p0.localClassName)
    }

    override fun onActivityStarted(p0: Activity) {
        Log.d("LifecycleCallbacks", "onActivityStarted at " + p0.localClassName)

        // The takeIf guard skips inbox.onStart while the SDK is not ready, and the safe call also
        // skips it when inbox is null.
        TortaFen.getInstance().takeIf { it.isReadyForUse }?.inbox?.onStart()
    }

    override fun onActivityDestroyed(p0: Activity) {
        Log.d("LifecycleCallbacks", "onActivityDestroyed at " + p0.localClassName)
    }

    override fun onActivitySaveInstanceState(p0: Activity, p1: Bundle) {
        // Only logged when the SDK runs in debug mode
        if (TortaFen.getInstance().isDebugMode()) {
            Log.d("LifecycleCallbacks", "onActivitySaveInstanceState at " + p0.localClassName)
        }
    }

    override fun onActivityStopped(p0: Activity) {
        Log.d("LifecycleCallbacks", "onActivityStopped at " + p0.localClassName)

        // Uses the same readiness guard as onStart, so onStop can run without a matching onStart
        // if readiness changes between the two.
        TortaFen.getInstance().takeIf { it.isReadyForUse }?.inbox?.onStop()
    }

    override fun onActivityCreated(p0: Activity, p1: Bundle?) {
        Log.d("LifecycleCallbacks", "onActivityCreated at " + p0.localClassName)
    }

    override fun onActivityResumed(p0: Activity) {
        Log.d("LifecycleCallbacks", "onActivityResumed at " + p0.localClassName)

        if (TortaFen.getInstance().isReadyForUse) {
            // Runs on every resume of any activity, always with false.
            TortaFen.getInstance().auth.onResume(false)
        }
    }

}
