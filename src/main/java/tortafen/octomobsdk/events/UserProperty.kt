/*
 * Pairs a user property name with its value, buffered until analytics is ready.
 */
package tortafen.octomobsdk.events

internal data class UserProperty(val property:String, val value: Any?)
