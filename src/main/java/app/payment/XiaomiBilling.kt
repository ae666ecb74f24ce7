/*
 * Runs purchases through a Xiaomi BillingClient kept in the top-level client variable, which is
 * assigned outside this file; while it is null each call here does nothing. A payment first
 * queries the details of one inapp SKU, then launches the billing flow with the first returned
 * detail; the purchase outcome itself is not handled here. Listing owned purchases leads to
 * consuming each one and reporting it through completePurchase, and a failed consume is retried
 * after a delay.
 */
package app.payment

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.xiaomi.billingclient.api.BillingClient
import com.xiaomi.billingclient.api.BillingFlowParams
import com.xiaomi.billingclient.api.BillingResult
import com.xiaomi.billingclient.api.Purchase
import com.xiaomi.billingclient.api.SkuDetails
import com.xiaomi.billingclient.api.SkuDetailsParams
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.features.billing.Transaction
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefUser

var client: BillingClient? = null

fun Pay.payByXiaomi(sku: String, developerPayload: String?) {
    val params: SkuDetailsParams = SkuDetailsParams.newBuilder().apply {
        setSkusList(listOf(sku))
        setType("inapp")
    }.build()
    client?.querySkuDetailsAsync(
        params
    ) { billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>? ->
        onSkuDetailsResponse(developerPayload, this, billingResult, skuDetailsList)
    }
}

/**
 * An empty detail list or a non-zero response ends the process through stopProcess; on success
 * only the launch result is logged and sent as an analytic event.
 */
private fun onSkuDetailsResponse(
    developerPayload: String?,
    pay: Pay,
    billingResult: BillingResult,
    skuDetailsList: MutableList<SkuDetails>?,
) {
    Log.d("Pay", "onSkuDetailsResponse")
    if (billingResult.responseCode == 0) {
        if (skuDetailsList.isNullOrEmpty()) {
            Log.d("Pay", "onSkuDetailsResponse list is empty")
            sendAnalyticEvent("billing_xiaomi_error", "onSkuDetailsResponse list is empty")
            pay.stopProcess()
            return
        }
        val billingFlowParams: BillingFlowParams = BillingFlowParams.newBuilder().apply {
            setSkuDetails(skuDetailsList.first())
            setWebHookUrl(PrefGame.xiaomiWebHookURL)
            setObfuscatedAccountId(PrefUser.internalClientId)
            setObfuscatedProfileId(developerPayload)
        }.build()
        val result: BillingResult? = client?.launchBillingFlow(
            pay.activity,
            billingFlowParams
        )
        Log.d("Pay", "result = " + result?.responseCode)
        sendAnalyticEvent("billing_xiaomi_result", result?.debugMessage)
    } else {
        pay.stopProcess()
    }
}

fun Pay.consumeXiaomi(purchase: Purchase) {
    client?.consumeAsync(
        purchase.purchaseToken
    ) { billingResult: BillingResult, purchaseToken: String ->
        onConsumeResponse(
            purchase, this, billingResult, purchaseToken
        )
    }
}

private fun onConsumeResponse(
    purchase: Purchase,
    pay: Pay,
    billingResult: BillingResult,
    @Suppress("UNUSED_PARAMETER") _purchaseToken: String,
) {
    if (billingResult.responseCode == 0) {
        sendAnalyticEvent("billing_xioami_consume_ok", purchase.orderId)
    } else {
        sendAnalyticEvent(
            "billing_xioami_consume_error", listOf("result" to billingResult.debugMessage, "orderId" to purchase.orderId)
        )
        // Try consuming again after five seconds.
        Handler(Looper.getMainLooper()).postDelayed({
                                                        // The retry re-enters this handler through
                                                        // consumeXiaomi, so a consume that keeps failing is
                                                        // retried every five seconds with no cap in this
                                                        // code.
                                                        pay.consumeXiaomi(purchase)
                                                    }, 5000L)
    }
}

fun Pay.obtainXiaomiPurchases() {
    Log.d("Pay", "obtainXiaomiPurchases()")
    client?.queryPurchasesAsync(
        "inapp"
    ) { billingResult: BillingResult, list: MutableList<Purchase> ->
        onPurchasesResponse(
            this, billingResult, list
        )
    }
}

/**
 * Every returned purchase is consumed and reported under its first SKU; the consume is
 * asynchronous, so completePurchase does not wait for it.
 */
private fun onPurchasesResponse(pay: Pay, billingResult: BillingResult, purchases: MutableList<Purchase>) {
    Log.d("Pay", "obtainXiaomiPurchases " + billingResult.responseCode + " " + purchases)
    if (billingResult.responseCode == 0) {
        for (purchase: Purchase in purchases) {
            pay.consumeXiaomi(purchase)
            pay.completePurchase(purchase.skus.first(), Transaction().mapTransaction(purchase))
        }
    } else {
        sendAnalyticEvent("billing_xiaomi_queryPurchasesAsync_error", billingResult.debugMessage)
    }
}
