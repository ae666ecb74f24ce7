/*
 * Decides whether to prompt the user to update, using server data that Gson maps into nullable
 * fields. checkUpdate first makes sure locales are loaded, then compares the installed version
 * code with currentBuild and minAllowedBuild. If an update is needed, it shows one non-cancelable
 * yes/no dialog tagged "Update". Declining only closes the dialog unless the build is below the
 * minimum, in which case the process ends.
 */
package tortafen.octomobsdk.network.response.auth

import api2.VersionHelper
import app.inform.DialogButtons
import app.inform.WarningDialog
import com.google.gson.annotations.SerializedName
import menu.ActivityHelper
import menu.localize
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefLocales
import kotlin.system.exitProcess

internal data class Updater(

    @SerializedName(value = "sig")
    val sig: String? = null,

    @SerializedName(value = "min_allowed_build")
    val minAllowedBuild: Int? = null,

    @SerializedName(value = "current_version")
    val currentVersion: String? = null,

    @SerializedName(value = "current_build")
    val currentBuild: Int? = null,

    @SerializedName(value = "url")
    val url: String? = null

) {

    internal fun checkUpdate() {

        val localesMap = PrefLocales.localesMap
        // The dialog text is localized, so when locales are missing it loads them, re-runs itself
        // from the callback, and returns now.
        if (localesMap.isNullOrBlank()) { // Если локали не подключены, подключим окончательно

            TortaFen.getInstance().updateLocales {

                checkUpdate() // Еще раз проверить обовления

            } // updateLocales
            return

        } // Если локали не подключены, подключим окончательно


        val context = TortaFen.getInstance().activity

        // Если текущая версия не ниже версии на сервере
        if (VersionHelper.versionCode(context) >= (currentBuild ?: 0))
            // A missing currentBuild counts as 0, so no prompt appears; with version code 41 and
            // currentBuild 42 it goes on.
            return

        // With installed build 41, a minimum of 40 gives an optional update, while a minimum of 42
        // makes the update mandatory.
        val isTooOld = (minAllowedBuild ?: 0) > VersionHelper.versionCode(context)
        val subtitle = if (isTooOld) localize("The current version is no longer supported. Please install the update. Download now?") else localize("Download the new version %s?").format(this.currentVersion)

        try {

            val fragmentManager = context.supportFragmentManager
            val ft = fragmentManager.beginTransaction()
            val prev = fragmentManager.findFragmentByTag("Update")
            // The tag lookup keeps repeated calls from stacking a second dialog.
            if (prev != null) return // Если диалог уже показан, не показывать следующий

            val dialog = WarningDialog.create(
                localize("A new version is available"),
                subtitle,
                DialogButtons.YES_NO
            )
            dialog.onNegative = {
                if (isTooOld) {
                    exitProcess(0)
                } else {
                    dialog.close()
                }
            }
            dialog.isCancelable = false
            dialog.onPositive = {
                if (url != null) ActivityHelper.openUrl(context.baseContext!!, url)
            }
            ft.add(dialog, "Update")
            ft.commitAllowingStateLoss()
            // Running the transaction at once lets a following call find the "Update" tag.
            fragmentManager.executePendingTransactions()

        } catch (ignored: IllegalStateException) { }

    } // checkUpdate()

} // Updater
