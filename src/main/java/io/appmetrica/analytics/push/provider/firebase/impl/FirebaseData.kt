package io.appmetrica.analytics.push.provider.firebase.impl

/**
 * The settings handed to Firebase, in the order of FirebaseConfig.
 */
internal class FirebaseData(
    val apiKey: String?,
    val senderId: String?,
    val projectId: String?,
    val applicationId: String?
)
