/*
 * Looks up one product by id through the RuStore billing client held by Pay and passes it to
 * purchaseProduct, which starts the payment. A missing client or product is reported to Pay as a
 * 404 error and stops there. Any exception is reported to Pay as well. Ten seconds later, a
 * warning dialog offering to install the store app is posted on the main thread. The dialog is
 * added under a fixed tag, so it is only added when no dialog with that tag is already present.
 */
package app.payment

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.inform.DialogButtons
import app.inform.WarningDialog
import tortafen.common.network.ApiError
import menu.ActivityHelper
import menu.localize
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.billing.Pay

internal suspend fun purchaseProductCoroutine(pay: Pay, productId: String, payload: String) {
    try {
        // Every step is null-safe, so a missing client, a null list or an empty list all fall
        // through to the elvis branch; for example, getProducts returning an empty list gives
        // firstOrNull() == null and leads to the 404 path.
        val product = pay.ruStoreBillingClient?.products?.getProducts(productIds = listOf(productId))?.await()?.firstOrNull()
            ?: run {
                Log.e("Pay", "No product found with id ${productId}")
                sendAnalyticEvent("rustore_billing_error_no_sku_found", productId)
                pay.onErrorProcess(404, ApiError("No product found with id ${productId}"))
                // This returns from the whole function, not just the run block, so purchaseProduct
                // is skipped.
                return
            }
        purchaseProduct(pay, product, payload)
    } catch (e: Exception) {
        e.printStackTrace()
        pay.onErrorProcess(e.hashCode(), e, false)
        // Posting to the main looper keeps the fragment transaction on the main thread; the delay
        // is 10000 ms.
        Handler(Looper.getMainLooper()).postDelayed({
            showInstallRuStoreDialog(pay, e )
        }, 10000)

    }
}



/**
 * Builds and adds the warning dialog, swallowing IllegalStateException when the fragment manager
 * refuses the transaction.
 */
private fun showInstallRuStoreDialog(pay: Pay, e: Exception?) {
    try {
        val activity = pay.activity
        val ft = activity.supportFragmentManager.beginTransaction()
        if(activity.supportFragmentManager.findFragmentByTag("RUSTORE") == null) {
                 var msg = localize(
                    "For the game to work correctly, you should install the Rustore application and log in."
                ) + "\n\n${
                    localize(
                        "Install"
                    ) + "?"
                }"
            // The exception text, when present, goes first, followed by a blank line and the
            // install prompt.
            msg = if(e != null) "${e.message}\n\n $msg" else msg
            val wd = WarningDialog.create(localize("Warning!"), msg, DialogButtons.YES_NO).apply {
               onNegative = {
                   close()
               }
                // With dismissOnClick off, each button handler closes the dialog itself.
                dismissOnClick = false
            }
                wd.onPositive = {
                    ActivityHelper.openUrl(pay.activity.baseContext!!, "https://www.rustore.ru/")
                    wd.close()
                }
                ft.add(wd, "RUSTORE")
                ft.commitAllowingStateLoss()
                // Running the add at once makes the tag visible to the findFragmentByTag check on
                // the next call.
                activity.supportFragmentManager.executePendingTransactions()
            }
    } catch (e: IllegalStateException) {
        // The dialog can't be shown in the current state; ignored
    }
}
