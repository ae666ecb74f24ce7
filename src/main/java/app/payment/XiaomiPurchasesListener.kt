/*
 * Receives purchase updates from the Xiaomi billing client and maps each response code onto Pay's
 * state. Code 0 consumes and completes every non-null purchase, reporting an empty list or a null
 * entry as analytic events; code 1 clears both process flags without reporting an error; any other
 * code goes to onErrorProcess.
 */
package app.payment

import tortafen.common.network.ApiError
import com.xiaomi.billingclient.api.BillingResult
import com.xiaomi.billingclient.api.Purchase
import com.xiaomi.billingclient.api.PurchasesUpdatedListener
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.features.billing.Transaction

class XiaomiPurchasesListener(private val pay: Pay) : PurchasesUpdatedListener {

    /**
     * A null billingResult makes the when subject null, which falls to the else branch and reports
     * error code -1.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?) {
        when (billingResult?.responseCode) {
            0 -> {
                if (purchases.isNullOrEmpty()) {
                    sendAnalyticEvent("billing_xiaomi_purchases_is_empty")
                }
                if (purchases != null) {
                    for (purchase: Purchase? in purchases) {
                        if (purchase != null) {
                            pay.consumeXiaomi(purchase)
                            pay.completePurchase(purchase.skus.first(), Transaction().mapTransaction(purchase))
                        } else {
                            sendAnalyticEvent("billing_xiaomi_purchase_null")
                        }
                    }
                }
            }

            // Resets isProcess and isProcessTransaction directly rather than going through
            // onErrorProcess.
            1 -> {
                sendAnalyticEvent("billing_xiaomi_usercanceled", billingResult?.debugMessage)
                pay.isProcess = false
                pay.isProcessTransaction = false
            }

            // Response code 10 is neither handled nor reported as an error.
            10 -> Unit

            else -> pay.onErrorProcess(
                errorCode = billingResult?.responseCode ?: -1,
                error = ApiError(billingResult?.debugMessage)
            )
        }
    }
}
