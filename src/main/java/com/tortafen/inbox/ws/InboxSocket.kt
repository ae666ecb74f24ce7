/*
 * Wraps a PlatformSocket in a small connection state machine and turns incoming socket data into
 * InboxMessage objects. The connect, disconnect and send methods check currentState before acting,
 * and the socket callbacks move the state and notify stateListener. Each message parsed from a
 * publication or from connect data goes first to messageListener and then to proceedMessage.
 * proceedMessage appends the token to the payload URL and opens it through Inbox.showInbox, as a
 * closable window for flash messages or a blocking one.
 */
package com.tortafen.inbox.ws

import com.tortafen.inbox.ws.centrifuge.ConnectedEvent
import com.tortafen.inbox.ws.centrifuge.ErrorEvent
import com.tortafen.inbox.ws.centrifuge.DisconnectedEvent
import com.tortafen.inbox.ws.centrifuge.ServerLeaveEvent
import com.tortafen.inbox.ws.centrifuge.ServerPublicationEvent

class InboxSocket(
    url: String,
    val token: String,
    gameId: Long
) {

    /**
     * Invoked for each parsed message before proceedMessage handles the same message.
     */
    var messageListener: ((InboxMessage?) -> Unit)? = null

    val authData = InboxAuthData(token, url, gameId)
    private val ws = PlatformSocket(authData)

    var socketError: Throwable? = null
        private set

    private val socketListener = object : PlatformSocketListener {
        // Only marks CLOSING; CLOSED comes later from onDisconnected or onError.
        override fun onLeave(event: ServerLeaveEvent) {
            super.onLeave(event)
            currentState = State.CLOSING
        }

        override fun onPublication(event: ServerPublicationEvent?) {
            val data = event?.data
            if (data != null) {
                InboxMessage.fromJson(data.decodeToString()).apply {
                    messageListener?.invoke(this)
                    this@InboxSocket.proceedMessage(this)
                }
            } else {
                println("InboxSocket: message is null ???")
            }
        }

        override fun onDisconnected(event: DisconnectedEvent) {
            currentState = State.CLOSED
        }

        override fun onConnected(event: ConnectedEvent?) {
            currentState = State.CONNECTED
            val data = event?.data
            if (data != null) {
                InboxMessage.fromJson(data.decodeToString()).apply {
                    messageListener?.invoke(this)
                    // Messages delivered with the connect reply are shown after a delay of 3000,
                    // while publications use the default of 0.
                    this@InboxSocket.proceedMessage(this, 3000)
                }
            } else {
                println("InboxSocket: message is null ???")
            }
        }

        override fun onMessage(event: String?) {
            println("InboxSocket: onMessage $event")
            if (event != null) {
                // Raw messages only reach messageListener and never open a window.
                messageListener?.invoke(InboxMessage.fromJson(event))
            }
        }

        override fun onError(event: ErrorEvent?) {
            // The error stays readable in socketError until the next connect() clears it.
            socketError = event?.error
            currentState = State.CLOSED
        }
    }

    enum class State { CONNECTING, CONNECTED, CLOSING, CLOSED, }

    var stateListener: ((State) -> Unit)? = null
        set(value) {
            field = value
            // A newly set listener is called at once with the current state, so it learns the
            // state it joined in.
            value?.invoke(currentState)
        }

    var currentState = State.CLOSED
        private set(value) {
            field = value
            stateListener?.invoke(value)
        }

    /**
     * Allowed only from CLOSED; any other state, including CLOSING, throws, so a caller must wait
     * for onDisconnected or onError before reconnecting.
     */
    fun connect() {
        if (currentState == State.CLOSED) {
            socketError = null
            currentState = State.CONNECTING
            ws.openSocket(socketListener)
        } else throw IllegalStateException("The socket is available.")
    }

    fun disconnect() {
        if (currentState != State.CLOSED) {
            currentState = State.CLOSING
            // Sends close code 1000; the state stays CLOSING until the socket reports a disconnect
            // or an error.
            ws.closeSocket(1000, "The user has closed the connection.", 0)
        }
    }

    fun send(msg: String) = if (currentState == State.CONNECTED) {
        ws.sendMessage(msg)
    } else throw IllegalStateException("The connection is lost.")

    private fun proceedMessage(inboxMessage: InboxMessage?, delay: Long = 0) {
        if (inboxMessage?.payload == null) {
            return
        }

        val payload = inboxMessage.payload!!
        val url = payload.url
        if (url.isNullOrBlank()) {
            return
        }

        val finalUrl = "${payload.url}&token=$token"
        // A type that matches none of the four values is ignored, just like SILENT and SYSTEM.
        when (payload.type) {
            InboxMessageType.MESSAGE_TYPE_SILENT.value -> {
                // ничего не показываем
            }

            InboxMessageType.MESSAGE_TYPE_FLASH.value -> {
                Inbox.showInbox(finalUrl, false, delay)
            }

            InboxMessageType.MESSAGE_TYPE_BLOCKING.value -> {
                Inbox.showInbox(finalUrl, true, delay)
            }

            InboxMessageType.MESSAGE_TYPE_SYSTEM.value -> {
                // ничего не показываем
            }
        }
    }
}
