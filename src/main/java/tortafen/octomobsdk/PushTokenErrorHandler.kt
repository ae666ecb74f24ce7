/*
 * Handles a failed push-token update call by logging any failure message, clearing the shared
 * pending flag and reporting the message and code as an analytics event.
 */
package tortafen.octomobsdk

import android.util.Log
import kotlin.jvm.internal.Ref
import tortafen.octomobsdk.events.sendAnalyticEvent
import errors.ApiFailure

internal class PushTokenErrorHandler(val pending : Ref.BooleanRef) : (ApiFailure)->Unit{
    override fun invoke(data: ApiFailure) {
        data.message?.let{
            Log.e("PushToken", it)
        }
        pending.element = false
        sendAnalyticEvent("update_push_token_event_error", mapOf("error" to data.message, "code" to data.code))
    }
}
