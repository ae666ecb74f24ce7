// Stand-in for the RuStore billing client SDK (not served by the registry): purchase records and
// the outcome of a payment.
package ru.rustore.sdk.billingclient.model.purchase

import java.util.Date

enum class PurchaseState { CREATED, INVOICE_CREATED, PAID, CONFIRMED, CANCELLED }

class Purchase(
    val purchaseId: String?,
    val productId: String,
    var purchaseState: PurchaseState?,
    val orderId: String?,
    val developerPayload: String?,
    val subscriptionToken: String?,
    val purchaseTime: Date? = Date()
) {
    override fun toString() = "Purchase($purchaseId, $productId, $purchaseState, $orderId)"
}

sealed class PaymentResult {
    class Success(
        val orderId: String?,
        val purchaseId: String,
        val productId: String,
        val subscriptionToken: String?
    ) : PaymentResult()

    class Cancelled(val purchaseId: String) : PaymentResult()

    class Failure(val purchaseId: String?, val errorCode: Int?) : PaymentResult()
}
