package io.appmetrica.analytics.push.provider.firebase.impl

/**
 * The last push token and the sender id it was issued for.
 */
internal class FirebaseTokenState(
    val senderId: String?,
    val token: String?
)
