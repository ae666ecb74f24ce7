// Stand-in for the AppMetrica push SDK (not served by the registry): which push transport a
// message came through, by the number in the message's "i" field. The numbers are this
// stand-in's own: 1 Firebase, 2 HMS (the providers under io/appmetrica/.../push/provider).
package io.appmetrica.analytics.push.coreutils.internal.model

enum class ServiceType(val value: Int) {
    UNKNOWN(0),
    FIREBASE(1),
    HMS(2);

    companion object {
        fun fromValue(value: Int): ServiceType = entries.firstOrNull { it.value == value } ?: UNKNOWN
    }
}
