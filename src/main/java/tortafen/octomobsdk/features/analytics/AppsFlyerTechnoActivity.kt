/*
 * Activity that closes itself almost at once: onCreate posts finish() on a main-thread Handler
 * with a one-millisecond delay.
 */
package tortafen.octomobsdk.features.analytics

import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity

internal class AppsFlyerTechnoActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Handler().postDelayed({ finish() }, 1L)
    }
}
