/*
 * Records a sent push token and its request's game user id (0 when null) in preferences, then
 * clears the shared pending flag.
 */
package tortafen.octomobsdk

import kotlin.jvm.internal.Ref
import tortafen.octomobsdk.network.request.pushes.PushTokenUpdateRequest
import tortafen.octomobsdk.shared.PrefSupport

internal fun Ref.BooleanRef.savePushToken(token: String, request: PushTokenUpdateRequest) {
    PrefSupport.lastSendedPushToken = token
    PrefSupport.lastSendedPushTokenUserGUID = request.gameUserId ?: 0
    element = false
}
