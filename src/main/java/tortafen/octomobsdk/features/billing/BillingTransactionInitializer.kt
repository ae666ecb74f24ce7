/*
 * Passes the four transaction arguments straight to Pay.initBillingTransaction, so it can stand
 * wherever a four-argument callback is expected.
 */
package tortafen.octomobsdk.features.billing

class BillingTransactionInitializer(val pay: Pay) :
    ((String, Int, String, String) -> Unit) {
    override fun invoke(
        sku: String,
        apiPackId: Int,
        type: String,
        sessionId: String
    ) {
        pay.initBillingTransaction(sku, apiPackId, type, sessionId)
    }
}
