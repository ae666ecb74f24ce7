/*
 * Pairs an event name with an optional payload, buffered while analytics is not ready.
 */
package tortafen.octomobsdk.events

internal data class Event(val eventName:String, val data:Any? = null)
