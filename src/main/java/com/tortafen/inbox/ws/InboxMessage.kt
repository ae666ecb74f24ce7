/*
 * Inbox message model for kotlinx.serialization. Every field is nullable with a null default, so
 * missing keys decode as null. inbox_url maps to inboxUrl, and unread_count is accepted as a name
 * for countUnread.
 */
package com.tortafen.inbox.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonNames

@Serializable
data class InboxMessage(
    val payload: Payload? = null,
    val type: Int? = null,
    @SerialName("inbox_url")
    val inboxUrl: String? = null,
    @JsonNames("unread_count")
    val countUnread: Int? = null
) {
    companion object {
        /**
         * Decoding errors reach the caller as exceptions, with no fallback value.
         */
        fun fromJson(json: String): InboxMessage {
            return format.decodeFromString<InboxMessage>(json)
        }

    }
}
