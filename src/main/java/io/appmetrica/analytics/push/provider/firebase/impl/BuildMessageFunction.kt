/*
 * Builds a new FirebaseData on each call from the configuration's API key, sender ID, project ID
 * and application ID, passed in that order.
 */
package io.appmetrica.analytics.push.provider.firebase.impl

internal class BuildMessageFunction(
    private val source: FirebaseConfig
) : () -> FirebaseData {
    override fun invoke(): FirebaseData {
        return FirebaseData(
            source.apiKey,
            source.senderId,
            source.projectId,
            source.applicationId
        )
    }
}
