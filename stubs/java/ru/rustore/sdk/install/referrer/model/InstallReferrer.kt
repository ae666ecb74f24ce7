// Stand-in for the RuStore install referrer SDK public model (not served by the registry).
package ru.rustore.sdk.install.referrer.model

data class InstallReferrer(
    val packageName: String,
    val referrerId: String,
    val receivedTimestamp: Long,
    val installAppTimestamp: Long,
    val versionCode: Long?
)
