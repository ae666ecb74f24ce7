// Stand-in for the RuStore billing client SDK use cases (not served by the registry): see
// RuStoreBillingClient.
package ru.rustore.sdk.billingclient.usecase

import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.model.product.Product
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.core.tasks.Task
import java.util.UUID

private fun <T> done(result: T): Task<T> {
    val (task, emitter) = Task.create<T>()
    emitter.setTaskSuccessResult(result)
    return task
}

class ProductsUseCase internal constructor() {
    /**
     * Every call succeeds, even with no RuStore app on the device, unlike the real client, whose
     * tasks can fail with RuStoreNotInstalledException.
     */
    fun getProducts(productIds: List<String>): Task<List<Product>> = done(productIds.map { Product(it) })
}

class PurchasesUseCase internal constructor(private val client: RuStoreBillingClient) {
    private val stored = mutableListOf<Purchase>()

    /** Purchases not confirmed or deleted yet. */
    val purchases: Task<List<Purchase>>
        get() = done(synchronized(stored) { stored.toList() })

    fun purchaseProduct(productId: String, developerPayload: String? = null): Task<PaymentResult> {
        val paid = RuStoreBillingClient.payNext
        RuStoreBillingClient.payNext = false
        val purchase = Purchase(
            UUID.randomUUID().toString(), productId,
            if (paid) PurchaseState.PAID else PurchaseState.CREATED,
            UUID.randomUUID().toString(), developerPayload, UUID.randomUUID().toString()
        )
        synchronized(stored) { stored.add(purchase) }
        client.logger?.d(null) { "purchaseProduct $purchase" }
        return done(
            if (paid) PaymentResult.Success(purchase.orderId, purchase.purchaseId!!, productId, purchase.subscriptionToken)
            else PaymentResult.Cancelled(purchase.purchaseId!!)
        )
    }

    /**
     * This stub ignores developerPayload, while the real client sends it with the confirmation.
     */
    fun confirmPurchase(purchaseId: String, developerPayload: String? = null): Task<Unit> {
        synchronized(stored) { stored.removeAll { it.purchaseId == purchaseId && it.purchaseState == PurchaseState.PAID } }
        return done(Unit)
    }

    fun deletePurchase(purchaseId: String): Task<Unit> {
        synchronized(stored) { stored.removeAll { it.purchaseId == purchaseId && it.purchaseState != PurchaseState.PAID } }
        return done(Unit)
    }
}
