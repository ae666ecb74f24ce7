/*
 * Suspending callback for a successful auth-data response: it clears this instance's refresh flag,
 * saves the response, runs module setup only when the keys were empty beforehand, and records the
 * refresh time before any Firebase work.
 */
package tortafen.octomobsdk.features.auth

import com.google.firebase.auth.FirebaseAuth
import java.util.Date
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.initFirebase as initFirebaseSdk
import tortafen.octomobsdk.network.response.auth.AuthDataResponse
import tortafen.octomobsdk.shared.PrefAnalytics

/**
 * Handles AuthDataResponse: saves data, initialises modules, updates Firebase.
 */
class AuthDataHandler(
    private val auth: Auth,
    private val initFirebase: Boolean
) : suspend (AuthDataResponse) -> Unit {
    override suspend fun invoke(response: AuthDataResponse) {
        // This is read before saveToPrefs so it reflects the state before this response was
        // stored.
        val wasEmpty = PrefAnalytics.isKeysEmpty
        auth.refreshInProgress = false
        response.saveToPrefs()
        if (wasEmpty) TortaFen.getInstance().initModules()
        auth.lastRefreshTime = Date().time
        if (initFirebase) {
            TortaFen.getInstance().initFirebaseSdk()
            auth.initialize()
        }
        // This runs whether initFirebase is set or not; with no Firebase app, firebaseAuth is left
        // as it was.
        TortaFen.getInstance().firebaseApp?.let {
            auth.firebaseAuth = FirebaseAuth.getInstance(it)
        }
    }
}
