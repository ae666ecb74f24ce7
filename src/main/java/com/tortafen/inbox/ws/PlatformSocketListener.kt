/*
 * Callback set that PlatformSocket forwards connection events to, already converted into the
 * com.tortafen.inbox.ws.centrifuge types. Every method has an empty default body, so implementers
 * override only the events they need.
 */
package com.tortafen.inbox.ws

import com.tortafen.inbox.ws.centrifuge.ConnectedEvent
import com.tortafen.inbox.ws.centrifuge.ConnectingEvent
import com.tortafen.inbox.ws.centrifuge.DisconnectedEvent
import com.tortafen.inbox.ws.centrifuge.ErrorEvent
import com.tortafen.inbox.ws.centrifuge.ServerJoinEvent
import com.tortafen.inbox.ws.centrifuge.ServerLeaveEvent
import com.tortafen.inbox.ws.centrifuge.ServerPublicationEvent
import com.tortafen.inbox.ws.centrifuge.ServerSubscribedEvent
import com.tortafen.inbox.ws.centrifuge.ServerSubscribingEvent
import com.tortafen.inbox.ws.centrifuge.ServerUnsubscribedEvent

interface PlatformSocketListener {
    fun onConnected(event: ConnectedEvent?) {}
    fun onConnecting(event: ConnectingEvent) {}
    fun onDisconnected(event: DisconnectedEvent) {}

    fun onSubscribed(event: ServerSubscribedEvent) {}
    fun onSubscribing(event: ServerSubscribingEvent) {}
    fun onUnsubscribed(event: ServerUnsubscribedEvent) {}

    fun onError(event: ErrorEvent?) {}
    /**
     * Receives the server message as UTF-8 decoded text, not as a parsed event object.
     */
    fun onMessage(event: String?) {}

    fun onPublication(event: ServerPublicationEvent?) {}
    fun onJoin(event: ServerJoinEvent) {}
    fun onLeave(event: ServerLeaveEvent) {}

}
