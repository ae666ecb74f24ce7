package app.lang

/**
 * What a language switch updates: refresh() after the switch, reset() to drop the session.
 */
interface AuthModel {
    /**
     * Drops the session state.
     */
    fun reset()
    /**
     * Called after the new language is stored.
     */
    fun refresh()
}
