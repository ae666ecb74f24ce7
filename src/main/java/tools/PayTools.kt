package tools

import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefSession

/**
 * True once the host is registered and a game user is signed in (the user id reached the game).
 */
fun isSdkReady(): Boolean =
    TortaFen.getInstance().isReadyForUse && PrefSession.gameUserId != 0L
