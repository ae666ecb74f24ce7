package tortafen.authsocial.intenal.oauth

/**
 * The OAuth access token of the last web sign-in (GitHub), kept for the next login's token check.
 */
object AccessTokenProvider {
    /**
     * Held in process memory only: it is gone after a restart.
     */
    var accessToken = ""
}
