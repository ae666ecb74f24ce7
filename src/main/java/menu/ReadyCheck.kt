package menu

import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefSession

/** The SDK is ready once it is registered and a game user is signed in (the UserId callback). */
object ReadyCheck {
	/**
	 * Both must hold: a registered SDK with no signed-in user (gameUserId zero or below) is not
	 * ready.
	 */
	fun isReady() = TortaFen.getInstance().isReadyForUse && PrefSession.gameUserId > 0
}
