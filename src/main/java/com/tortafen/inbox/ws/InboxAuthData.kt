/*
 * Groups a token, base URL and game id into one immutable value with data-class equality.
 */
package com.tortafen.inbox.ws

data class InboxAuthData(
    val token: String,
    val baseUrl: String,
    val gameId: Long
)
