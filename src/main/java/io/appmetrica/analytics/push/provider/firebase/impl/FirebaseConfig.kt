package io.appmetrica.analytics.push.provider.firebase.impl

/**
 * Firebase project settings the push provider is set up with; any of them may be missing.
 */
internal class FirebaseConfig(
    val apiKey: String?,
    val senderId: String?,
    val projectId: String?,
    val applicationId: String?
)
