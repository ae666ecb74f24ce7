/*
 * Handles the Play Billing SKU lookup for one purchase. On a non-OK response it logs the message
 * and clears pay's transaction flag. On an empty list it reports a 404 error to pay. For every
 * returned SkuDetails it launches the billing flow on pay's activity, passes the launch result to
 * the callback and records the purchase with DevToDev.
 */
package app.payment

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.devtodev.core.DevToDev
import tortafen.octomobsdk.features.billing.Pay
import tortafen.common.network.ApiError

class BillingFlowLauncher(
    private val pay: Pay,
    private val sku: String,
    private val orderId: Long,
    private val callback: ((BillingResult?) -> Unit)?
) : SkuDetailsResponseListener {

    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: MutableList<SkuDetails>?
    ) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.e("TortaFen.Pay", billingResult.debugMessage)
            pay.isProcessTransaction = false
        }
        if (skuDetailsList?.isEmpty() == true) {
            pay.onErrorProcess(404, ApiError("Cannot find any of sku on Google Play"))
        }
        skuDetailsList?.forEach { skuDetails ->
            Log.d("TortaFen.Pay", "Purchasing sku $sku")
            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId("$sku:$orderId")
                .setObfuscatedProfileId("$sku:$orderId")
                .build()
            // When billingClient is null, no flow is launched and the callback receives null.
            val response = pay.billingClient?.launchBillingFlow(pay.activity, flowParams)
            callback?.invoke(response)
            // The price is reported in whole units by integer division, so 1_990_000 micros
            // becomes 1 and the fraction is dropped.
            DevToDev.inAppPurchase(
                skuDetails.sku, skuDetails.type, 1, (skuDetails.priceAmountMicros / 1_000_000).toInt(),
                skuDetails.priceCurrencyCode
            )
        }
    }
}
