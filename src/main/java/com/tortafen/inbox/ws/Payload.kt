package com.tortafen.inbox.ws

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** What an inbox message asks to show: a page and how (InboxMessageType). */
@Serializable
data class Payload(val url: String? = null, val type: Int? = null)

/** The JSON reader of inbox messages; fields the server adds later are skipped. */
val format = Json { ignoreUnknownKeys = true }
