/*
 * Creates the RuStore billing client from stored preferences, settles purchases left from earlier
 * sessions, starts new payments and maps each payment result onto Pay's complete, stop or error
 * calls. initRuStoreClient has to run first, because every other function reaches the client
 * through pay.ruStoreBillingClient and does nothing when it is null. Paid purchases are confirmed
 * with the store and then completed on Pay. Created or unpaid ones, and cancelled or failed ones
 * that carry an id, are deleted. Analytic events record each outcome alongside the log lines.
 */
package app.payment

import android.util.Log
import tortafen.common.network.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import menu.decode
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.features.billing.Transaction
import tortafen.octomobsdk.shared.PrefUser
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory
import ru.rustore.sdk.billingclient.model.product.Product
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger

/**
 * Passed to the client factory by function reference and returns a new RustoreLogger on each call.
 */
fun createPaymentLogger(consoleApplicationId: String): ExternalPaymentLogger {
    return RustoreLogger()
}

internal fun initRuStoreClient(pay: Pay) {
    val prefUser = PrefUser

    // The stored id is decoded first; a null or blank result leaves pay.ruStoreBillingClient
    // unset, so every later billing call here becomes a no-op.
    val appId = if(prefUser.ruStoreAppId != null) prefUser.ruStoreAppId?.decode() else null
    if (appId.isNullOrBlank()) {
        Log.e("Pay", "RuStore app id is null")
        return
    }
    Log.d("Pay", "RuStore app id is ${if(prefUser.ruStoreAppId != null) prefUser.ruStoreAppId?.decode() else null}")

    // The client is stored on pay so that purchaseProductCoroutine, purchaseProduct and
    // processPaymentResult can reach it.
    pay.ruStoreBillingClient =
        RuStoreBillingClientFactory.create(
            context = TortaFen.getInstance().application,
            consoleApplicationId = prefUser.ruStoreAppId?.decode()!!,
            deeplinkScheme = prefUser.ruStoreScheme,
            externalPaymentLoggerFactory = ::createPaymentLogger
            , debugLogs = true
        )
    // The new scope on Dispatchers.Default lets initRuStoreClient return before pending purchases
    // are settled.
    CoroutineScope(Dispatchers.Default).launch {
        consumePendingPurchases(pay)
    }

}

/**
 * Walks every purchase the store reports for this app, one at a time, awaiting each delete or
 * confirm before moving to the next.
 */
private suspend fun consumePendingPurchases(pay: Pay) {
    try {
        pay.ruStoreBillingClient?.purchases?.let { purchasesUseCase ->
            purchasesUseCase.purchases.await().forEach {
                Log.i("Pay", "Rustore found purchase ${it}")
                sendAnalyticEvent("rustore_purchase_found", "${it}")
                // Purchases without an id are only logged and sent as events.
                it.purchaseId?.let { purchaseId ->
                    when (it.purchaseState) {
                        // Purchases that were started but never paid are deleted so they do not
                        // stay pending.
                        PurchaseState.CREATED, PurchaseState.INVOICE_CREATED -> {
                            purchasesUseCase.deletePurchase(purchaseId)?.await()

                        }

                        PurchaseState.PAID -> {
                            // completePurchase runs only after the confirm task's await returns;
                            // the listeners only send success or failure events.
                            purchasesUseCase.confirmPurchase(purchaseId)
                                ?.addOnSuccessListener {
                                    sendAnalyticEvent("rustore_consume_succeed", mapOf("purchaseId" to purchaseId))
                                }
                                ?.addOnFailureListener {
                                    sendAnalyticEvent("rustore_consume_failure", mapOf("purchaseId" to purchaseId))
                                }
                                ?.await()
                            pay.completePurchase(it.productId, Transaction().mapTransaction(it))
                        }

                        else -> {

                        }

                    }
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Errors here go to the SDK-level callback rather than to pay.onErrorProcess, since no
        // purchase flow is active.
        TortaFen.getInstance().tortaFenCallBack?.onPayError(e.hashCode(), e)
    }

}

/**
 * Starts the payment without waiting for it. A successful task hands its PaymentResult to
 * processPaymentResult, and a failed task goes to onBillingError, which only logs and sends an
 * event.
 */
internal suspend fun purchaseProduct(pay: Pay, product: Product, payload: String) {
    pay.ruStoreBillingClient?.purchases?.purchaseProduct(
        productId = product.productId,
        developerPayload = payload
    )
        ?.addOnSuccessListener { paymentResult ->
            processPaymentResult(pay, paymentResult, product, payload)
        }
        ?.addOnFailureListener(::onBillingError)
}

private fun onBillingError(it: Throwable) {
    it.printStackTrace()
    sendAnalyticEvent("rustore_billing_error", it.message)
}

private fun processPaymentResult(
    pay: Pay,
    paymentResult: PaymentResult,
    product: Product,
    payload: String?
) {
    // Guards the !! on the next line.
    if (pay.ruStoreBillingClient == null) return
    val purchases = pay.ruStoreBillingClient!!.purchases
    when (paymentResult) {
        is PaymentResult.Cancelled -> {
            // A cancelled purchase is deleted, and Pay is told to stop rather than to report an
            // error.
            purchases.deletePurchase(paymentResult.purchaseId)
            pay.stopProcess()
            Log.e("Pay", "Rustore payment was cancelled ${paymentResult.purchaseId}")
            sendAnalyticEvent("rustore_billing_cancelled", mapOf("purchaseId" to paymentResult.purchaseId))

        }

        is PaymentResult.Success -> {
            // Confirmation is not awaited, so completePurchase below runs at once, whatever the
            // confirm outcome.
            purchases
                .confirmPurchase(paymentResult.purchaseId, payload)
                .addOnSuccessListener {
                    sendAnalyticEvent("rustore_consume_succeed", mapOf("purchaseId" to paymentResult.purchaseId))
                }
                .addOnFailureListener {
                    sendAnalyticEvent("rustore_consume_failure", mapOf("purchaseId" to paymentResult.purchaseId))
                }

            sendAnalyticEvent("rustore_billing_succeed", mapOf("purchaseId" to paymentResult.purchaseId))
            pay.completePurchase(
                paymentResult.productId,
                Transaction().mapTransaction(paymentResult, product, payload)
            )
            Log.i("Pay", "Rustore payment succeed ${paymentResult.purchaseId}")
        }

        is PaymentResult.Failure -> {
            // With a purchase id, the failed purchase is deleted and the id is added to the event;
            // without one, only the error code is sent.
            paymentResult.purchaseId?.let {
                purchases.deletePurchase(it)
                Log.e("Pay", "Rustore failure with code ${paymentResult.errorCode} and purchaseId ${it}")
                sendAnalyticEvent("rustore_billing_failure", mapOf("purchaseId" to it, "error_code" to paymentResult.errorCode))
            } ?: run{
                sendAnalyticEvent("rustore_billing_failure", mapOf("error_code" to paymentResult.errorCode))
                Log.e("Pay", "Rustore failure with code ${paymentResult.errorCode}")
            }

            // A null error code is reported as -1.
            paymentResult.errorCode?.let {
                pay.onErrorProcess(it, ApiError("Rustore payment failure"))
            }
                ?: pay.onErrorProcess(-1, ApiError("Rustore payment failure"))
        }

    }
}
