/*
 * Reports a failed purchase ping as an analytics event, with the purchase token and the failure
 * code and message.
 */
package tortafen.octomobsdk.features.billing

import tortafen.octomobsdk.events.sendAnalyticEvent
import errors.ApiFailure

class PurchasePingErrorHandler(private val purchaseToken: String) :
    ((ApiFailure) -> Unit) {
    override fun invoke(failure: ApiFailure) {
        // The error text is "code - message", for example "500 - Internal Server Error".
        sendAnalyticEvent(
            "billing_ping_purchase_error",
            mapOf(
                "purchase_token" to purchaseToken,
                "error" to "${failure.code} - ${failure.message}"
            )
        )
    }
}
