/*
 * Handles a successful purchase ping: it drops the stored pending entry and reports the success to
 * analytics.
 */
package tortafen.octomobsdk.features.billing

import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.shared.PrefAnalytics
import retrofit2.Response

class PurchasePingSuccessHandler(
    private val purchaseToken: String,
    private val pay: Pay,
    private val purchaseTimestamp: Long
) {
    /**
     * The response is not read, and the key must match the stored form of token, then
     * TRANS_DELIMITER, then timestamp, or the remove does nothing.
     */
    suspend operator fun invoke(response: Response<*>) {
        // The ping went through, so the stored pending transaction entry is dropped
        PrefAnalytics.purchasesToPing.remove(purchaseToken + pay.TRANS_DELIMITER + purchaseTimestamp)
        sendAnalyticEvent(
            "billing_ping_purchase_ok",
            mapOf("purchase_token" to purchaseToken)
        )
    }
}
