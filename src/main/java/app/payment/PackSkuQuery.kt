/*
 * Starts an asynchronous SKU query whose result updates the packs' prices, and queries nothing
 * when billingClient is null.
 */
package app.payment

import com.android.billingclient.api.SkuDetailsParams
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.network.response.billing.Pack

suspend fun Pay.packSkuQuery(builder: SkuDetailsParams.Builder, packs: List<Pack>) =
    billingClient?.querySkuDetailsAsync(builder.build(), PackPriceUpdater(packs))
