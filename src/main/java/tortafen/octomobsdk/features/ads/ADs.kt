/*
 * Keeps the Application passed at construction; initAds is visible only within this module.
 */
package tortafen.octomobsdk.features.ads

import android.app.Application

class ADs(private val application: Application) {

    internal fun initAds() {
    }
}
