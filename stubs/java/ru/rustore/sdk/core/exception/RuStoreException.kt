// Stand-in for the RuStore core SDK exceptions (not served by the registry).
package ru.rustore.sdk.core.exception

open class RuStoreException(message: String) : RuntimeException(message)

/** The RuStore app is not on the device. */
class RuStoreNotInstalledException : RuStoreException("RuStore is not installed")

/** The RuStore app is there but does not offer the service asked for. */
class RuStoreOutdatedException : RuStoreException("RuStore is outdated")
