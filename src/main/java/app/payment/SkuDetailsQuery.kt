/*
 * Queries Play for the SKU details built from builder. When billingClient exists, the result goes
 * to a BillingFlowLauncher, which starts the purchase for sku and orderId and reports to callback.
 */
package app.payment

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetailsParams
import tortafen.octomobsdk.features.billing.Pay

suspend fun Pay.skuDetailsQuery(
    builder: SkuDetailsParams.Builder,
    sku: String,
    orderId: Long,
    callback: ((BillingResult?) -> Unit)?
) = billingClient?.querySkuDetailsAsync(builder.build(),
    BillingFlowLauncher(this, sku, orderId, callback)
)
