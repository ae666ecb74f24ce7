/*
 * Starts a purchase. It marks pay as busy, asks the server to create a transaction for the pack,
 * and on success dismisses the loading fragment. It then routes the new transaction id to a flow
 * chosen by PrefGame.publishType and PrefUser.useNativePayments. Google builds may open a web
 * payment page for the current language before the Play purchase. Xiaomi, RuStore and Samsung
 * store the id on pay and then call their own purchase. Every other case completes the purchase
 * directly. Both outcomes send an analytic event, and on error the pay process is stopped and both
 * dialogs are cleared.
 */
package app.payment

import app.api.TortaFenApi
import app.api2.launchRequestWithErrorHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.NumberFormat
import java.util.Locale
import menu.ActivityHelper
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.network.request.billing.BillingTransactionRequest
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.shared.PublishType
import dialogs.PayDialog
import dialogs.PayLoadDialog

/**
 * Callback run with an TortaFenApi; creates a server-side transaction for packId, then starts the
 * purchase flow that matches the publish type.
 */
internal class TransactionRequestLambda(
    private val pay: Pay,
    private val packId: Int,
    private val sessionId: String,
    private val fragment: PayLoadDialog?,
    private val sku: String,
    private val type: String,
    private val paymentDialog: PayDialog?
) : (TortaFenApi) -> Unit {

    override fun invoke(tortaFenApi: TortaFenApi) {
        // The flag is set before the request starts. The Play SKU handler clears it only on a
        // non-OK response.
        pay.isProcessTransaction = true
        // The request's boolean is true for standalone builds or when PrefUser.useNativePayments
        // is set.
        tortaFenApi.createTransaction(
                billingTransactionRequest = BillingTransactionRequest(
                    packId, PrefGame.publishType == PublishType.STANDALONE
                            || PrefUser.useNativePayments
                ),
                paySessionId = sessionId
            ).launchRequestWithErrorHandler(
            block = { transaction ->
                fragment?.dismiss()
                transaction.getId()?.toLong()?.let { id ->
                    when {
                        // Only an id that is non-null and converts to Long reaches this choice.
                        // Without one, no purchase flow starts and paymentDialog stays loading,
                        // but the ok event is still sent. The Google branch is checked first and
                        // ignores useNativePayments.
                        PrefGame.publishType == PublishType.GOOGLE -> {
                            // A web payment page configured for the current language takes precedence
                            val url = PrefSupport.preOrderPopupUrls
                                .firstOrNull { code ->
                                    code.startsWith(PrefGame.currentLang, true)
                                }
                                ?.split("|")
                                ?.last()
                            // preOrderPopupUrls entries are matched by a case-insensitive prefix
                            // against currentLang, and the text after the last "|" is taken, so
                            // the entry "en|A|B" with language "en" yields "B". A null or blank
                            // result goes straight to the Play purchase.
                            if (!url.isNullOrBlank()) {
                                // The query string carries the order id, user id, bundle, locale,
                                // auth token, platform name and the default locale's currency
                                // code. The trailing lambda given to openWebPayment calls
                                // launchPurchase with the same sku and id.
                                ActivityHelper.openWebPayment(
                                    pay.activity, "$url?orderId=$id" +
                                            "&user_id=${PrefUser.internalClientId}" +
                                            "&bundle=${PrefGame.gameBundle}&locale=${PrefGame.currentLang}" +
                                            "&auth=${PrefSession.authToken}&auth=${PrefSession.authToken}" +
                                            "&platform=${PrefGame.publishType.name}" +
                                            "&sdk_v=1.7.31" +
                                            "&currency=${NumberFormat.getCurrencyInstance(Locale.getDefault()).currency?.currencyCode}",
                                    PrefSupport.isFuckGpFullScreen
                                ) {
                                    pay.launchPurchase(sku, id)
                                }
                            } else {
                                pay.launchPurchase(sku, id)
                            }
                        }
                        // The store branches apply only when native payments are off. With them
                        // on, Xiaomi, RuStore and Samsung all fall through to the else branch.
                        PrefGame.publishType == PublishType.XIAOMI && !PrefUser.useNativePayments -> {
                            // Each non-Google path stores the id in currentTransactionId before
                            // its store call, while the Google path passes the id to
                            // launchPurchase.
                            pay.currentTransactionId = id
                            pay.payByXiaomi(sku, id.toString())
                        }
                        PrefGame.publishType == PublishType.RUSTORE && !PrefUser.useNativePayments -> {
                            pay.currentTransactionId = id
                            val orderId = id.toString()
                            // The RuStore purchase runs in a new coroutine on Dispatchers.Default,
                            // so this callback continues without waiting for it.
                            CoroutineScope(Dispatchers.Default).launch { purchaseProductCoroutine(pay, sku, orderId) }
                        }
                        PrefGame.publishType == PublishType.SAMSUNG && !PrefUser.useNativePayments -> {
                            pay.currentTransactionId = id
                            pay.payBySamsung(sku, id.toString())
                        }
                        else -> {
                            pay.currentTransactionId = id
                            // This path covers standalone builds and any store with native
                            // payments on, and completePurchase gets null as its second argument.
                            pay.completePurchase(sku, null)
                        }
                    }

                    // Loading is cleared once the id has been routed, even though the web and
                    // coroutine paths may still be running.
                    paymentDialog?.setLoading(false)
                }
                sendAnalyticEvent(
                    "billing_init_transaction_ok",
                    mapOf("sku" to sku, "packId" to packId, "type" to type, "sessionId" to sessionId)
                )
            },
            errorBack = {
                pay.stopProcess()
                paymentDialog?.setLoading(false)
                fragment?.dismiss()
                sendAnalyticEvent(
                    "billing_init_transaction_error", mapOf(
                        "error" to "${it.code} - ${it.message}", "sku" to sku, "packId" to packId,
                        "type" to type, "sessionId" to sessionId
                    )
                )
            }
        )
    }

}
