/*
 * Copies Play prices into the matching packs and then stores the whole pack list as JSON in
 * PrefGame.payablePacks, whatever the response code.
 */
package app.payment

import android.util.Log
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.gson.Gson
import tortafen.octomobsdk.network.response.billing.Pack
import tortafen.octomobsdk.shared.PrefGame

class PackPriceUpdater(
    private val packs: List<Pack>
) : SkuDetailsResponseListener {

    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: MutableList<SkuDetails>?
    ) {
        // Each SkuDetails updates every pack whose packId equals its sku, and packs with no match
        // keep their previous price.
        skuDetailsList?.forEach { skuDetails ->
            val currentPacks = packs.filter { pack ->
                pack.packId == skuDetails.sku
            }
            currentPacks.forEach {
                it.price?.currency = skuDetails.priceCurrencyCode
                // The amount changes only when it is positive, so 2_490_000 micros becomes 2.49.
                // The currency is set even when the amount is not.
                if (skuDetails.priceAmountMicros > 0)
                    it.price?.amount = skuDetails.priceAmountMicros / 1000000.0
            }
        }
        PrefGame.payablePacks = Gson().toJson(packs)
        Log.i("Pay", "packs was updated")
    }

}
