/*
 * Wraps a Centrifuge client for the inbox platform socket. openSocket builds a connect payload
 * from the auth data and a per-instance launch UUID, then creates a Client for authData.baseUrl
 * and connects it. Connection-level callbacks from the library arrive on localListener, which logs
 * them and forwards them to the PlatformSocketListener given to openSocket. sendMessage pushes raw
 * text over the live client, and closeSocket closes it, reports a disconnect to the listener and
 * drops the client. openSocket must run before closeSocket or any library callback, because the
 * forwarding listener is only set there.
 */
package com.tortafen.inbox.ws

import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tortafen.inbox.tools.toJSON

import io.github.centrifugal.centrifuge.Client
import io.github.centrifugal.centrifuge.ConnectedEvent
import io.github.centrifugal.centrifuge.ConnectingEvent
import io.github.centrifugal.centrifuge.DisconnectedEvent
import io.github.centrifugal.centrifuge.ErrorEvent
import io.github.centrifugal.centrifuge.EventListener
import io.github.centrifugal.centrifuge.JoinEvent
import io.github.centrifugal.centrifuge.LeaveEvent
import io.github.centrifugal.centrifuge.MessageEvent
import io.github.centrifugal.centrifuge.Options
import io.github.centrifugal.centrifuge.PublicationEvent
import io.github.centrifugal.centrifuge.ServerJoinEvent
import io.github.centrifugal.centrifuge.ServerLeaveEvent
import io.github.centrifugal.centrifuge.ServerPublicationEvent
import io.github.centrifugal.centrifuge.ServerSubscribedEvent
import io.github.centrifugal.centrifuge.ServerSubscribingEvent
import io.github.centrifugal.centrifuge.ServerUnsubscribedEvent
import io.github.centrifugal.centrifuge.SubscribedEvent
import io.github.centrifugal.centrifuge.SubscribingEvent
import io.github.centrifugal.centrifuge.Subscription
import io.github.centrifugal.centrifuge.SubscriptionErrorEvent
import io.github.centrifugal.centrifuge.SubscriptionEventListener
import io.github.centrifugal.centrifuge.UnsubscribedEvent

import java.util.UUID

class PlatformSocket(
    private val authData: InboxAuthData
) {
    private val TAG = "PlatformSocketAndroid"
    /**
     * Generated once per PlatformSocket instance, so every connect made through this instance,
     * reconnects included, reports the same launch_uuid in its payload.
     */
    val launchUUID = UUID.randomUUID().toString()
    /**
     * Public so callers can adjust client settings before openSocket; setOptions only overwrites
     * the data field, so other settings made earlier are kept.
     */
    var options: Options = Options()
    /**
     * Assigned only in openSocket. Every localListener handler and closeSocket read it, so calling
     * them first throws UninitializedPropertyAccessException.
     */
    private lateinit var commonListener: PlatformSocketListener
    /**
     * Each handler logs, then passes the event to commonListener after a JSON round trip into the
     * matching com.tortafen.inbox.ws.centrifuge type. Only fields whose JSON names match survive
     * the copy.
     */
    var localListener: EventListener = object : EventListener() {
        override fun onMessage(client: Client?, event: MessageEvent) {
            // The payload is decoded as UTF-8 and passed on as plain text, with no JSON round trip
            // into an event type.
            val msg = String(event.data, Charsets.UTF_8)
            Log.d(TAG, "message received: " + msg)
            commonListener.onMessage(msg)
        }

        override fun onDisconnected(client: Client?, event: DisconnectedEvent) {
            Log.d(TAG, "disconnected " + event.code + " " + event.reason)
            commonListener.onDisconnected(
                Gson().fromJson<com.tortafen.inbox.ws.centrifuge.DisconnectedEvent>(
                    event.toJSON(),
                    object : TypeToken<com.tortafen.inbox.ws.centrifuge.DisconnectedEvent>() {}.type)
            )
        }

        override fun onConnected(client: Client?, event: ConnectedEvent) {
            Log.d(TAG, "connected with client id " + event.client)
            // decodeToString decodes the connect reply bytes as UTF-8 for the log only; the
            // forwarded event is built from event.toJSON().
            Log.d(TAG, "connected with data " + event.data.decodeToString())
            commonListener.onConnected(
                Gson().fromJson<com.tortafen.inbox.ws.centrifuge.ConnectedEvent>(
                    event.toJSON(),
                    object : TypeToken<com.tortafen.inbox.ws.centrifuge.ConnectedEvent>() {}.type)
            )
        }

        override fun onError(client: Client?, event: ErrorEvent) {
            Log.d(TAG, "connection error: " + event.error)
            commonListener.onError(
                Gson().fromJson<com.tortafen.inbox.ws.centrifuge.ErrorEvent>(
                    event.toJSON(),
                    object : TypeToken<com.tortafen.inbox.ws.centrifuge.ErrorEvent>() {}.type)
            )
        }

        override fun onSubscribed(client: Client?, event: ServerSubscribedEvent) {
            Log.d(TAG, "server side subscribed: ${event.channel}, recovered ${event.recovered}")
            commonListener.onSubscribed(
                Gson().fromJson<com.tortafen.inbox.ws.centrifuge.ServerSubscribedEvent>(
                    event.toJSON(),
                    object : TypeToken<com.tortafen.inbox.ws.centrifuge.ServerSubscribedEvent>() {}.type
                )
            )
        }

        override fun onSubscribing(client: Client?, event: ServerSubscribingEvent) {
            Log.d(TAG, "server side subscribing: ${event.channel}")
            commonListener.onSubscribing(
                Gson().fromJson<com.tortafen.inbox.ws.centrifuge.ServerSubscribingEvent>(
                    event.toJSON(),
                    object : TypeToken<com.tortafen.inbox.ws.centrifuge.ServerSubscribingEvent>() {}.type
                )
            )
        }

        override fun onUnsubscribed(client: Client?, event: ServerUnsubscribedEvent) {
            Log.d(TAG, "server side unsubscribed: ${event.channel}")
            commonListener.onUnsubscribed(
                Gson().fromJson<com.tortafen.inbox.ws.centrifuge.ServerUnsubscribedEvent>(
                    event.toJSON(),
                    object : TypeToken<com.tortafen.inbox.ws.centrifuge.ServerUnsubscribedEvent>() {}.type
                )
            )
        }

        override fun onPublication(client: Client?, event: ServerPublicationEvent) {
            val data = String(event.data, Charsets.UTF_8)
            Log.d(
                TAG,
                "server side publication: ${event.channel}" + ": ${data}"
            )
            commonListener.onPublication(
                Gson().fromJson<com.tortafen.inbox.ws.centrifuge.ServerPublicationEvent>(
                    event.toJSON(),
                    object : TypeToken<com.tortafen.inbox.ws.centrifuge.ServerPublicationEvent>() {}.type
                )
            )
        }

        override fun onJoin(client: Client?, event: ServerJoinEvent) {
            Log.d(
                TAG,
                "server side join: ${event.channel}" + " from client ${event.info.client}"
            )
            commonListener.onJoin(
                Gson().fromJson<com.tortafen.inbox.ws.centrifuge.ServerJoinEvent>(
                    event.toJSON(),
                    object : TypeToken<com.tortafen.inbox.ws.centrifuge.ServerJoinEvent>() {}.type
                )
            )
        }

        override fun onConnecting(client: Client?, event: ConnectingEvent) {
            Log.d(TAG, "connecting: " + event.reason)
            commonListener.onConnecting(
                Gson().fromJson<com.tortafen.inbox.ws.centrifuge.ConnectingEvent>(
                    event.toJSON(),
                    object : TypeToken<com.tortafen.inbox.ws.centrifuge.ConnectingEvent>() {}.type
                )
            )
        }

        override fun onLeave(client: Client?, event: ServerLeaveEvent) {
            Log.d(
                TAG,
                "server side leave: ${event.channel}" + " from client ${event.info.client}"
            )
            commonListener.onLeave(
                Gson().fromJson<com.tortafen.inbox.ws.centrifuge.ServerLeaveEvent>(
                    event.toJSON(),
                    object : TypeToken<com.tortafen.inbox.ws.centrifuge.ServerLeaveEvent>() {}.type
                )
            )
        }
    }
    /**
     * Subscription callbacks here only log, except onSubscribed, which also publishes; none of
     * them forward anything to commonListener.
     */
    var subListener: SubscriptionEventListener = object : SubscriptionEventListener() {
        override fun onSubscribed(sub: Subscription, event: SubscribedEvent) {
            Log.d(TAG, "subscribed to ${sub.channel}, recovered ${event.recovered}")
            // A fixed JSON payload is published each time a subscription reaches the subscribed
            // state, so a resubscribe publishes it again.
            val bytes = "{\"input\": \"I just subscribed to channel\"}".toByteArray(Charsets.UTF_8)
            // On a publish error the message goes to stdout and the early return skips the success
            // log, so "successfully published" appears only when e is null.
            sub.publish(bytes) { e, _ ->
                if (e != null) {
                    println("error publish: " + e.message)
                    return@publish
                }
                Log.d(TAG, "successfully published")
            }
        }

        override fun onSubscribing(sub: Subscription?, event: SubscribingEvent) {
            Log.d(TAG, "subscribing: " + event.reason)
        }

        override fun onUnsubscribed(sub: Subscription, event: UnsubscribedEvent) {
            Log.d(TAG, "unsubscribed ${sub.channel}, reason: ${event.reason}")
        }

        override fun onError(sub: Subscription, event: SubscriptionErrorEvent) {
            Log.d(TAG, "subscription error ${sub.channel} ${event.error}")
        }

        override fun onPublication(sub: Subscription, event: PublicationEvent) {
            val data = String(event.data, Charsets.UTF_8)
            Log.d(TAG, "message from ${sub.channel} ${data}")
        }

        override fun onJoin(sub: Subscription, event: JoinEvent) {
            Log.d(TAG, "client ${event.info.client} joined channel ${sub.channel}")
        }

        override fun onLeave(sub: Subscription, event: LeaveEvent) {
            Log.d(TAG, "client ${event.info.client} left channel ${sub.channel}")
        }
    }
    var sub: Subscription? = null
    /**
     * Null before openSocket and after closeSocket; the safe calls in closeSocket and sendMessage
     * make those calls no-ops on the client while it is null.
     */
    var webSocket: Client? = null

    // Connection payload sent to the server on connect
    private fun setOptions() {
        // The values are inserted without escaping, and game_id is unquoted, so it must print as a
        // JSON literal. For example, token abc and gameId 7 give {"auth_token":"abc", "game_id":7,
        // "launch_uuid":"<uuid>"}.
        options.data =
            "{\"auth_token\":\"${authData.token}\", \"game_id\":${authData.gameId}, \"launch_uuid\":\"${launchUUID}\"}".toByteArray(
                charset = Charsets.UTF_8
            )
    }

    /**
     * The order matters: the listener is stored first so callbacks fired during connect can reach
     * it, and setOptions runs before the Client is built so the payload is in options. Calling
     * this again replaces webSocket with a new Client and leaves the earlier one as it was.
     */
    fun openSocket(listener: PlatformSocketListener) {
        commonListener = listener
        setOptions()
        webSocket = Client(authData.baseUrl, options, localListener).also { it.connect() }
    }

    /**
     * Closes with the given wait, then builds a DisconnectedEvent from the caller's code and
     * reason and routes it through localListener. The listener gets that event even when no client
     * was open.
     */
    fun closeSocket(code: Int, reason: String, awaitMilliseconds: Long) {
        Log.d(TAG, "Closing socket")
        webSocket?.close(awaitMilliseconds)
        localListener.onDisconnected(
            webSocket,
            DisconnectedEvent(code, reason)
        )
        // Clearing the reference makes later sendMessage calls do nothing until openSocket runs
        // again.
        webSocket = null
    }

    /**
     * The text is encoded as UTF-8 by toByteArray and sent asynchronously. Success or failure is
     * only logged from the callback, and nothing is returned to the caller.
     */
    fun sendMessage(msg: String) {
        webSocket?.send(msg.toByteArray()) { error ->
            if (error != null) {
                Log.d(TAG, "Message send error: ${error.message}")
                error.printStackTrace()
            } else {
                Log.d(TAG, "Message sended: ${msg}")
            }
        }
    }
}
