/*
 * Exposes the Firebase configuration's sender ID, which may be null, as a no-argument function.
 */
package io.appmetrica.analytics.push.provider.firebase.impl

internal class FieldAccessorFunction(
    private val source: FirebaseConfig
) : () -> String? {
    override fun invoke(): String? = source.senderId
}
