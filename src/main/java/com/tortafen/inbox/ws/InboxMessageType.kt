package com.tortafen.inbox.ws

internal enum class InboxMessageType(val value: Int) {
    MESSAGE_TYPE_SILENT(100),

    // По этому типу открываем сайт всплывающим окном, которое можно закрыть в любой момент
    MESSAGE_TYPE_FLASH(200),

    // По этому типу открываем сайт всплывающим окном, которое нельзя закрыть, пока юзер не нажмет
    // кнопку закрытия окна
    MESSAGE_TYPE_BLOCKING(300),

    MESSAGE_TYPE_SYSTEM(400),

    ;

    companion object {
        /**
         * Throws NoSuchElementException for any value not listed above, for example 500 or 0.
         */
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}
