/*
 * Starts the store transaction through Pay and then reports it as an analytics event, tagged with
 * the product sku.
 */
package tortafen.octomobsdk.features.billing

import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.network.request.billing.BillingTransitData

class PaymentInitAnalyticsAction(
    val pay: Pay,
    private val transitData: BillingTransitData?
) :
    ((String, Int, String, String) -> Unit) {
    override fun invoke(
        sku: String,
        apiPackId: Int,
        type: String,
        sessionId: String
    ) {
        pay.initBillingTransaction(sku, apiPackId, type, sessionId)
        // The transit data goes into the event map as an object, so it may be null when no transit
        // data was given.
        sendAnalyticEvent(
            "billing_init_payment_store",
            mapOf(
                "sku" to sku,
                "transit" to transitData
            )
        )
    }
}
