/*
 * Event payloads for the connection lifecycle, errors and server-side subscriptions, with every
 * field optional. Since each constructor parameter has a default, Kotlin adds a no-argument
 * constructor, so a reader such as Gson that builds through it leaves absent fields at these
 * defaults.
 */
package com.tortafen.inbox.ws.centrifuge

import io.github.centrifugal.centrifuge.ClientInfo
import io.github.centrifugal.centrifuge.StreamPosition

// This module's copies of centrifuge-java's client events. PlatformSocket fills them through a Gson
// round trip, so each field keeps the library's field name.

class ConnectedEvent(val data: ByteArray? = null, val client: String? = null)

/**
 * code is 0 when the event carried none, the same as an explicit 0.
 */
class ConnectingEvent(val code: Int = 0, val reason: String? = null)

class DisconnectedEvent(val code: Int = 0, val reason: String? = null)

class ErrorEvent(val error: Throwable? = null, val httpResponseCode: Int? = null)

class ServerJoinEvent(val channel: String? = null, val info: ClientInfo? = null)

class ServerLeaveEvent(val channel: String? = null, val info: ClientInfo? = null)

class ServerPublicationEvent(
	val data: ByteArray? = null,
	val info: ClientInfo? = null,
	val offset: Long = 0,
	val channel: String? = null,
	val tags: Map<String, String>? = null
)

/**
 * The flags are Boolean? so an absent flag stays null rather than reading as false.
 */
class ServerSubscribedEvent(
	val channel: String? = null,
	val recovered: Boolean? = null,
	val wasRecovering: Boolean? = null,
	val data: ByteArray? = null,
	val positioned: Boolean? = null,
	val recoverable: Boolean? = null,
	val streamPosition: StreamPosition? = null
)

class ServerSubscribingEvent(val channel: String? = null)

class ServerUnsubscribedEvent(val channel: String? = null)
