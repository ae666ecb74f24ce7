/*
 * Reports true only when the token state holds a token but has no sender ID.
 */
package io.appmetrica.analytics.push.provider.firebase.impl

internal class MissingFieldCheckFunction(
    private val tokenState: FirebaseTokenState
) : () -> Boolean {
    override fun invoke(): Boolean {
        return (tokenState.senderId == null && tokenState.token != null)
    }
}
