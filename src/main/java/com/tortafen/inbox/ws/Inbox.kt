/*
 * Singleton entry point for the inbox. initInbox creates an InboxSocket from a URL, token and game
 * id, and can also keep the activity. showInbox forwards its arguments to the onShowInbox hook.
 */
package com.tortafen.inbox.ws

import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference

object Inbox {
    /**
     * A weak reference, so holding the activity here does not keep it alive.
     */
    private var activity: WeakReference<FragmentActivity>? = null
    var onShowInbox: ((fullscreenURL: String, blocked: Boolean, delay: Long) -> Unit)? = null
    fun initInbox(
        activity: FragmentActivity,
        url: String,
        token: String,
        gameId: Long
    ): InboxSocket {
        this.activity = WeakReference(activity)
        return initInbox(url, token, gameId)
    }

    fun initInbox(
        url: String,
        token: String,
        gameId: Long
    ): InboxSocket {
        return InboxSocket(url, token, gameId)
    }

    /**
     * Does nothing while onShowInbox is null.
     */
    fun showInbox(url: String, blocked: Boolean, delay: Long) {
        onShowInbox?.invoke(url, blocked, delay)
    }

}
