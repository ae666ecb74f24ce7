package menu

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.api2.KeyboardHelper
import app.inform.InformDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales

/**
 * The text in the current language, from the translations stored in PrefLocales.localesMap
 * (text -> language code -> translation); the text itself when there is none.
 */
fun localize(text: String): String {
    val map = PrefLocales.localesMap
    if (map.isNullOrBlank()) return text
    // Parses only when the stored JSON text changes; the same text reuses the cached map. With
    // {"Buy":{"de":"Kaufen"}} and language "de", localize("Buy") gives "Kaufen"; a blank entry
    // gives "Buy".
    if (map != parsedJson) {
        parsedLocales = try {
            Gson().fromJson(map, object : TypeToken<Map<String, Map<String, String?>?>>() {}.type)
        } catch (e: Exception) {
            // Malformed JSON caches null, so every text stays untranslated until the stored text
            // changes.
            null
        }
        parsedJson = map
    }
    return parsedLocales?.get(text)?.get(PrefGame.currentLang).takeUnless { it.isNullOrBlank() } ?: text
}

/** The stored translations as last parsed, kept until PrefLocales.localesMap changes. */
private var parsedJson: String? = null
private var parsedLocales: Map<String, Map<String, String?>?>? = null

/** Stored keys are kept as they are: each of these returns its string unchanged. */
fun String.decoded(): String = this
fun String.decode(): String = this
fun String.hash(): String = this
fun String.hashValue(): String = this
fun String.toHash(): String = this

/** Reports whether a network connection is up. */
fun ConnectionChecker(onResult: (Boolean) -> Unit) {
    // A missing service or no active network both answer false; onResult runs before this function
    // returns.
    val manager = TortaFen.getInstance().application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    @Suppress("DEPRECATION")
    onResult(manager?.activeNetworkInfo?.isConnected == true)
}

/** A dialog's positive button: answers true. */
class YesClickListener(private val result: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() = result(true)
}

/** A dialog's negative button: answers false. */
class NoClickListener(private val result: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() = result(false)
}

/** Readies the activity to show an SDK dialog: the keyboard is closed first. */
fun prepareForDialog(activity: FragmentActivity) = ActivityHelper.prepare(activity)

object ActivityHelper {
    fun openUrl(context: Context, url: String) {
        // NEW_TASK lets this start from a non-activity context such as the application.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    // requireContext throws when the fragment is not attached.
    fun openUrl(fragment: Fragment, url: String) = openUrl(fragment.requireContext(), url)

    fun prepare(activity: FragmentActivity) {
        // Nothing is hidden when no view has focus.
        activity.currentFocus?.let { KeyboardHelper.hide(activity, it) }
    }

    /** Shows a web payment page; its continue button hands control back through [onContinue]. */
    fun openWebPayment(activity: FragmentActivity, url: String, fullScreen: Boolean, onContinue: () -> Unit) {
        prepare(activity)
        val dialog = InformDialog.newInstance(url, fullScreen, false).also { it.onContinue = onContinue }
        // commitAllowingStateLoss shows the dialog even after the activity saved its state, and
        // the dialog can then be lost when the activity is restored.
        activity.supportFragmentManager.beginTransaction().add(dialog, "Inform").commitAllowingStateLoss()
    }
}
