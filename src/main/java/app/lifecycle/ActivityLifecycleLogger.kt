/*
 * Logs every activity lifecycle callback under the tag LifecycleCallbacks, logging saved state
 * only in SDK debug mode. Once the TortaFen singleton reports isReadyForUse, it relays start and
 * stop to the SDK's inbox and resume to its auth; the object holds no fields of its own.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.isDebugMode

object ActivityLifecycleLogger : Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity) {
        Log.d("LifecycleCallbacks", "onActivityPaused at " + activity.localClassName)
    }

    override fun onActivityStarted(activity: Activity) {
        Log.d("LifecycleCallbacks", "onActivityStarted at " + activity.localClassName)

        // takeIf yields null before the SDK is ready, and a null inbox also ends the chain, so
        // onStart is then skipped without error.
        TortaFen.getInstance().takeIf { it.isReadyForUse }?.inbox?.onStart()
    }

    override fun onActivityDestroyed(activity: Activity) {
        Log.d("LifecycleCallbacks", "onActivityDestroyed at " + activity.localClassName)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // Only logged when the SDK runs in debug mode
        if (TortaFen.getInstance().isDebugMode()) {
            Log.d("LifecycleCallbacks", "onActivitySaveInstanceState at " + activity.localClassName)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        Log.d("LifecycleCallbacks", "onActivityStopped at " + activity.localClassName)

        // Same readiness guard as onActivityStarted, so no stop reaches the inbox before the SDK
        // is ready.
        TortaFen.getInstance().takeIf { it.isReadyForUse }?.inbox?.onStop()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.d("LifecycleCallbacks", "onActivityCreated at " + activity.localClassName)
    }

    override fun onActivityResumed(activity: Activity) {
        Log.d("LifecycleCallbacks", "onActivityResumed at " + activity.localClassName)

        // Unlike start and stop, auth is read without a null-safe call, so only the readiness flag
        // guards it.
        if (TortaFen.getInstance().isReadyForUse) {
            TortaFen.getInstance().auth.onResume(false)
        }
    }

}
