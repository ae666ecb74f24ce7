/*
 * Runs in-app purchases across several app stores, choosing a store client from
 * PrefGame.publishType when registerBilling is given the activity. pay checks readiness, may show
 * PayDialog, and sends a billing-session request; the server replies lead on to
 * initBillingTransaction and then launchPurchase, which queries SKU details. Store results arrive
 * through onPurchasesUpdated or restore; each purchased item is consumed, and handlePurchase and
 * completePurchase then resolve a transaction id, ping the server to verify it and notify
 * callBack. The flags isProcess and isProcessTransaction block overlapping payments, and
 * stopProcess clears both on completion or error. registerBilling must run before pay, because
 * activity is lateinit.
 */
package tortafen.octomobsdk.features.billing

import android.content.Intent
import android.os.Handler
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.api.TortaFenApi
import app.api2.launchRequestWithErrorHandler
import app.payment.TransactionRequestLambda
import app.payment.client
import app.payment.getOwnedListSamsung
import app.payment.initRuStoreClient
import app.payment.skuDetailsQuery
import app.payment.verifyPurchase
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import dialogs.PayDialog
import dialogs.PayLoadDialog
import errors.PayException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.events.BILLING_ERROR
import tortafen.octomobsdk.events.BILLING_PURCHASE
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.isDebugMode
import tortafen.octomobsdk.network.request.billing.BillingPingVerificationRequest
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.shared.PublishType
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import app.payment.XiaomiBillingStateListener
import app.payment.XiaomiPurchasesListener
import menu.ActivityHelper
import menu.ReadyCheck

/**
 * callBack is mutable and may be null; completed purchases are still pinged and reported to
 * analytics when it is null.
 */
class Pay(
    internal var callBack: TortaFen.TortaFenCallBack?
) {
    internal var billingClient: BillingClient? = null
    internal var ruStoreBillingClient: RuStoreBillingClient? = null
    internal var samsungBillingClient: IapHelper? = null
    private val onReady: (() -> Unit)? = null
    /**
     * Assigned only in registerBilling; reading it earlier throws
     * UninitializedPropertyAccessException, so pay, initBillingTransaction and showFGP all depend
     * on registerBilling having run.
     */
    internal lateinit var activity: FragmentActivity

    /**
     * pay sets isProcess and refuses a second call while it is true; isProcessTransaction makes
     * initBillingTransaction refuse in the same way. stopProcess clears both.
     */
    internal var isProcess = false
    internal var isProcessTransaction = false
    /**
     * Only launchPurchase, handlePurchase and completePurchase assign this id, and stopProcess
     * does not clear it, so a value stays until it is overwritten.
     */
    var currentTransactionId: Long? = null

    /**
     * Joins a purchase token and its transaction id into one purchasesToPing entry; token "tok"
     * with id 42 becomes "tok!++!42".
     */
    internal val TRANS_DELIMITER = "!++!"


    /**
     * Set on the Google client in registerBilling; every store update goes to onPurchasesUpdated.
     */
    internal val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        onPurchasesUpdated(billingResult, purchases)
    }


    internal fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Nothing to handle in this build
    }

    internal fun registerBilling(
        activity: FragmentActivity
    ) {
        this.activity = activity
        // STANDALONE and APPBAZAR match no branch, so no store client is created for them.
        when {
            PrefGame.publishType == PublishType.GOOGLE -> {
                billingClient = BillingClient.newBuilder(activity)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build()

                // Google is the only branch here that uses connectBilling and its reconnect logic.
                connectBilling()
            }
            PrefGame.publishType == PublishType.HUAWEI -> {
                // No Huawei billing in this build
            }
            PrefGame.publishType == PublishType.XIAOMI -> {
                // client is a top-level property from app.payment, shared with the Xiaomi
                // listeners and read by checkBilling.
                client = com.xiaomi.billingclient.api.BillingClient.newBuilder(activity)
                    .setListener(XiaomiPurchasesListener(this))
                    .build()
                client?.startConnection(XiaomiBillingStateListener(this))
            }
            PrefGame.publishType == PublishType.RUSTORE -> {
                initRuStoreClient(this)
            }
            PrefGame.publishType == PublishType.SAMSUNG -> {
                samsungBillingClient = IapHelper.getInstance(activity)
                getOwnedListSamsung()
            }
        }
    }


    private fun connectBilling() {
        // Skipping while CONNECTING or CONNECTED keeps a delayed retry from opening a second
        // connection alongside a live one.
        if (billingClient?.connectionState == BillingClient.ConnectionState.CONNECTING ||
            billingClient?.connectionState == BillingClient.ConnectionState.CONNECTED
        ) {
            return
        }

        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                Log.e("TortaFen.Pay", "onBillingServiceDisconnected")
                // Retry the connection after a delay
                Handler().postDelayed({
                    connectBilling()
                }, 15_000)
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // A successful setup clears both flags and then calls restore, so purchases left
                // unconsumed from earlier sessions are handled right away.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    onReady?.invoke()
                    stopProcess()
                    restore()
                } else {
                    isProcessTransaction = false
                    // showToUser is false, so a setup failure is logged and sent to analytics but
                    // does not reach onPayError.
                    onErrorProcess(
                        billingResult.responseCode,
                        PayException(billingResult.debugMessage),
                        false
                    )
                }
            }
        })
    }

    /**
     * True for standalone, AppBazar and Huawei builds, or whenever useNativePayments is set;
     * Google, Xiaomi, RuStore and Samsung otherwise skip the dialog and go straight to the session
     * request.
     */
    private fun isNeedToShowPayDialog(): Boolean {
        return PrefGame.publishType == PublishType.STANDALONE ||
            PrefGame.publishType == PublishType.APPBAZAR ||
            PrefUser.useNativePayments ||
            PrefGame.publishType == PublishType.HUAWEI
    }

    /**
     * The dialogs are found by the tags "Pay" and "PayLoad"; "Pay" is the tag pay uses for
     * PayDialog. Either may be missing, and its calls are then skipped through the nullable casts.
     */
    internal fun initBillingTransaction(sku: String, storeCode: Int, transit: String, payload: String) {
        if (isProcessTransaction) {
            Log.e("TortaFen.Pay", "Billing transaction process already started. Please, wait until complete.")
        } else {
            val payDialog = activity.supportFragmentManager?.findFragmentByTag("Pay") as? PayDialog
            val payLoadDialog = activity.supportFragmentManager?.findFragmentByTag("PayLoad") as? PayLoadDialog
            payDialog?.setLoading(true)
            // The transaction's answer hides the dialogs and starts the store's purchase
            TortaFenApi.updateBaseUrl(
                "https://core.",
                TransactionRequestLambda(this, storeCode, payload, payLoadDialog, sku, transit, payDialog)
            )
        }
    }

    internal fun launchPurchase(sku: String, transactionId: Long) {
        // Only isProcessTransaction is cleared on this path; isProcess keeps whatever value it
        // had.
        if (!checkBilling()) {
            isProcessTransaction = false
        } else {
            currentTransactionId = transactionId
            // isProcess is cleared before the store flow starts, so from here on only
            // isProcessTransaction blocks a parallel transaction.
            isProcess = false
            val params = SkuDetailsParams.newBuilder().apply {
                setSkusList(listOf(sku))
                setType(BillingClient.SkuType.INAPP)
            }
            // skuDetailsQuery runs in GlobalScope, which is not bound to the activity's lifecycle,
            // and the returned Deferred is not kept.
            GlobalScope.async {
                skuDetailsQuery(params, sku, transactionId, null)
            }
        }
    }

    internal fun handlePurchase(purchase: Purchase) {
        if (currentTransactionId == null) {
            // The transaction id is the last part of the obfuscated account id
            currentTransactionId =
                purchase.accountIdentifiers?.obfuscatedAccountId?.split(":")?.last()
                    ?.toLongOrNull()
        }

        // first() throws NoSuchElementException if the purchase lists no SKUs.
        completePurchase(
            purchase.skus.first(),
            Transaction().mapTransaction(purchase)
        )
    }

    /**
     * The id is found in order: currentTransactionId, then developerPayload parsed as a Long, and
     * if neither exists an analytics error is sent and no ping happens.
     */
    internal fun completePurchase(productId: String, transaction: Transaction?) {
        if (currentTransactionId != null) {
            pingPurchase(transaction?.purchaseToken, currentTransactionId!!)
        } else if (transaction?.developerPayload != null) {
            // A payload of "42" gives 42 and a ping; a payload of "abc" parses to null and sends
            // the _a error event.
            currentTransactionId = transaction.developerPayload!!.toLongOrNull()
            if (currentTransactionId == null) {
                sendAnalyticEvent("billing_ping_transaction_error_a", transaction)
            } else {
                pingPurchase(transaction.purchaseToken, currentTransactionId!!)
            }
        } else {
            sendAnalyticEvent("billing_ping_transaction_error_b", transaction)
        }
        // onPurchased, stopProcess and the purchase event run whether or not a ping was sent.
        callBack?.onPurchased(productId, transaction)
        stopProcess()

        sendAnalyticEvent(BILLING_PURCHASE, transaction)
    }

    internal fun stopProcess() {
        isProcess = false
        isProcessTransaction = false
    }

    /**
     * showToUser defaults to true, so callers such as onPurchasesUpdated pass errors on to
     * TortaFen.onPayError; flags are cleared and analytics sent in both cases.
     */
    internal fun onErrorProcess(
        errorCode: Int,
        error: Throwable?,
        showToUser: Boolean = true
    ) {
        Log.e("TortaFen.Pay", errorCode.toString())
        error?.printStackTrace()

        if (showToUser) {
            TortaFen.getInstance().onPayError(errorCode, error)
        }
        stopProcess()

        sendAnalyticEvent(BILLING_ERROR, "errorCode=$errorCode ${error?.message}")
    }

    /**
     * The guards run in order: SDK readiness, then store readiness, then the isProcess lock. Each
     * one only logs and returns without calling callBack.
     */
    fun pay(
        sku: String? = null,
        transit: BillingTransitData? = null
    ) {
        if (!ReadyCheck.isReady()) {
            Log.e(
                "TortaFen.Pay",
                "Sdk isn't ready yet. Please wait for UserId callback"
            )
            return
        }
        if (!checkBilling()) return
        if (isProcess) {
            Log.e(
                "TortaFen.Pay",
                "Billing process already started. Please, wait until complete."
            )
            return
        }


        // isProcess is set before the dialog opens, so a second pay while the dialog is shown is
        // rejected. A null sku is sent to the session request as "" through orEmpty.
        isProcess = true

        sendAnalyticEvent(
            "billing_init_payment",
            mapOf(
                "sku" to sku,
                "transit" to transit
            )
        )

        // The billing session picks the pack, then starts the transaction (initBillingTransaction)
        val startTransaction = {
            TortaFenApi.updateBaseUrl("https://core.", BillingSessionRequestSender(transit, sku.orEmpty(), this))
        }
        // With the dialog, startTransaction runs only from inside PayDialog; otherwise it runs at
        // once.
        if (isNeedToShowPayDialog()) {
            PayDialog(startTransaction, ProcessResetAction(this)).show(activity.supportFragmentManager, "Pay")
        } else {
            startTransaction()
        }
    }

    internal fun pingPurchase(purchaseToken: String?, transactionId: Long) {
        // Pings go out only for the five store publish types and only when the user is not on
        // native payments; any other case returns with a log line.
        if (PrefUser.useNativePayments) {
            Log.w("TortaFen.Pay", "useNativePayments is true. No needs to ping")
            return
        }
        val publishType = PrefGame.publishType

        if (publishType != PublishType.GOOGLE &&
            publishType != PublishType.HUAWEI &&
            publishType != PublishType.XIAOMI &&
            publishType != PublishType.RUSTORE &&
            publishType != PublishType.SAMSUNG) {
            Log.w("TortaFen.Pay", "Publish type is $publishType. No needs to ping")
            return
        }

        // A missing token stops before anything is added to purchasesToPing.
        if (purchaseToken == null) {
            Log.e("TortaFen.Pay", "Can not verify payment without purchase token")
            sendAnalyticEvent("billing_ping_purchase_error", "Can not verify payment without purchase token")
            return
        }

        // The entry is added before the request is sent, so it is already there if the request
        // fails; it is not removed anywhere in this class.
        PrefAnalytics.purchasesToPing.add(purchaseToken + TRANS_DELIMITER + transactionId)

        TortaFenApi.updateBaseUrl("https://core.") { api ->
            api.verifyPayment(
                PrefGame.getStoreName(),
                BillingPingVerificationRequest(purchaseToken, transactionId),
                PrefGame.gameBundle
            ).launchRequestWithErrorHandler(
                { PurchasePingSuccessHandler(purchaseToken, this, transactionId)(it) },
                PurchasePingErrorHandler(purchaseToken)
            )
        }
    }

    /**
     * Only Google and Xiaomi clients are checked, and a null client counts as ready, so every
     * other store, and an unregistered one, always returns true.
     */
    internal fun checkBilling(): Boolean {
        if (billingClient != null && billingClient?.isReady == false && PrefGame.publishType == PublishType.GOOGLE) {
            Log.e("TortaFen.Pay", "Google billing not ready. Check your GP account")
            return false
        } else if (client != null && client?.isReady == false && PrefGame.publishType == PublishType.XIAOMI) {
            Log.e("TortaFen.Pay", "Xiaomi billing not ready.")
            return false
        }

        return true
    }

    /**
     * Needs a Google billingClient: checkBilling passes when it is null, and the !! then throws
     * NullPointerException.
     */
    internal fun restore(): Boolean {
        if (!checkBilling()) return false

        billingClient!!.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, purchases ->
            onRestorePurchasesResult(billingResult, purchases)
        }

        return true
    }

    @Throws(PayException::class)
    fun showFGP(url: String, isFullScreen: Boolean = false) {
        // Does nothing and returns quietly outside debug mode.
        if (!TortaFen.getInstance().isDebugMode()) return
        ActivityHelper.openWebPayment(activity, url, isFullScreen) {}
    }

    /**
     * Same path as launchPurchase but with the SUBS type; with no current transaction the id
     * passed is 0, and res gets the query result.
     */
    internal fun subscribe(skuId: String, res: ((billingResult: BillingResult?) -> Unit)? = null) {
        if (!checkBilling()) return
        val params = SkuDetailsParams.newBuilder().apply {
            setSkusList(listOf(skuId))
            setType(BillingClient.SkuType.SUBS)
        }
        GlobalScope.async {
            skuDetailsQuery(params, skuId, currentTransactionId ?: 0, res)
        }
    }

    /**
     * Only the Google connection is ended; the other store clients are left as they are.
     */
    internal fun unRegister() {
        billingClient?.endConnection()
    }

    /**
     * The token is stored once, and before the readiness check, so it stays in purchasesToConsume
     * even when billing is not ready. onConsumeResult removes it on OK or ITEM_NOT_OWNED.
     */
    internal fun consumePurchase(purchaseToken: String, purchase: Purchase?) {
        if (!PrefAnalytics.purchasesToConsume.contains(purchaseToken))
            PrefAnalytics.purchasesToConsume.add(purchaseToken)
        if (!checkBilling()) return
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingClient?.consumeAsync(consumeParams) { billingResult: BillingResult, outToken: String ->
            onConsumeResult(purchaseToken, purchase, billingResult, outToken)
        }
        // verifyPurchase starts right away, in parallel with consumeAsync, not after the consume
        // result.
        GlobalScope.async {
            verifyPurchase(purchase)
        }
    }

    private fun onPurchasesUpdated(
        billingResult: BillingResult,
        list: MutableList<Purchase>?
    ) {
        Log.d(
            "TortaFen.Pay", "Purchases was updated with result ${billingResult.debugMessage} ${
                list?.joinToString(";") { 
                    it.orderId
                }
            }"
        )
        // For each item the order is consume, then handle. Non-purchased states such as pending
        // clear the flags and are skipped.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (purchase in list) {
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    stopProcess()
                    continue
                }
                consumePurchase(purchase.purchaseToken, purchase)

                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel goes through the default showToUser path, so the user sees it as a pay
            // error.
            onErrorProcess(
                billingResult.responseCode,
                PayException("User was cancel the payment.")
            )
        } else {
            onErrorProcess(
                billingResult.responseCode,
                PayException(billingResult.debugMessage)
            )
            sendAnalyticEvent(
                "google_billing_error",
                mapOf(
                    "data" to billingResult,
                    "code" to billingResult.responseCode,
                    "purchases" to list?.joinToString(";")
                )
            )
            // Opens only when a non-blank fallback URL is set; a response code of 6 adds
            // error_code=6 to it, along with the debug message, user id, bundle and locale.
            PrefSupport.payErrorFallbackUrl.takeIf {
                it.isNullOrBlank().not()
            }?.let { fallback ->
                val userId = PrefUser.internalClientId
                val bundle = PrefGame.gameBundle
                val lang = PrefGame.currentLang
                val url =
                    "$fallback?error_code=${billingResult.responseCode}&error_message=${billingResult.debugMessage}&user_id=$userId&bundle=$bundle&locale=$lang"
                ActivityHelper.openUrl(activity, url)
            }
        }
    }

    /**
     * billingResult is not checked. Each purchased item is consumed and handled, so
     * callBack.onPurchased fires for restored purchases too, and the analytics event lists every
     * purchase, including unpurchased ones.
     */
    private fun onRestorePurchasesResult(
        billingResult: BillingResult,
        list: List<Purchase>
    ) {
        for (purchase in list) {
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) continue
            consumePurchase(purchase.purchaseToken, purchase)
            handlePurchase(purchase)
        }
        if (list.isNotEmpty()) {
            sendAnalyticEvent("billing_restored_products", mapOf("products" to list))
        }
    }

    private fun onConsumeResult(
        purchaseToken: String,
        purchase: Purchase?,
        billingResult: BillingResult,
        outToken: String
    ) {
        // OK and ITEM_NOT_OWNED both drop the token from purchasesToConsume; any other code keeps
        // it there and only reports the error.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                PrefAnalytics.purchasesToConsume.remove(purchaseToken)
                sendAnalyticEvent(
                    "google_billing_consume_ok",
                    mapOf("purchase" to purchase?.originalJson, "out_token" to outToken)
                )
            }
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                PrefAnalytics.purchasesToConsume.remove(purchaseToken)
                sendAnalyticEvent(
                    "google_billing_consume_ITEM_NOT_OWNED",
                    mapOf("purchase" to purchase?.originalJson, "out_token" to outToken)
                )
            }
            else -> {
                sendAnalyticEvent(
                    "google_billing_consume_error",
                    mapOf(
                        "purchase" to purchase?.originalJson,
                        "out_token" to outToken,
                        "error" to billingResult.debugMessage,
                        "error_code" to billingResult.responseCode
                    )
                )
            }
        }
    }
}
