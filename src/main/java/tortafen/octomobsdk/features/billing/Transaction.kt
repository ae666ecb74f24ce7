/*
 * Holds one store purchase in a single shape and fills it from the purchase objects of RuStore,
 * Google Play Billing, Samsung IAP and Xiaomi billing. Each mapTransaction overload overwrites the
 * fields in place and returns this, so an empty instance can be mapped in one chained call. The
 * nullable overloads return null and leave the object untouched when their input is missing.
 */
package tortafen.octomobsdk.features.billing

import app.payment.PurchaseState2
import com.tortafen.inbox.tools.toJSON
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo
import java.util.Date
import java.util.Locale
import ru.rustore.sdk.billingclient.model.product.Product
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Purchase

data class Transaction (
        var responseData: String? = null,
        var signature: String? = null,
        var orderId: String? = null,
        var packageName: String? = null,
        var productId: String? = null,
        var purchaseTime: Date? = null,
        var purchaseState: PurchaseState2? = null,
        var developerPayload: String? = null,
        var purchaseToken: String? = null,
        var autoRenewing: Boolean? = null,
        var isAcknowledged: Boolean? = null
) {

    /**
     * Used by the Google and Xiaomi mappers. A state other than 0, 1 or 2 gives null rather than
     * an error, so purchaseState can be null even when the purchase is not null.
     */
    private fun getState(oldState: Int): PurchaseState2? {
        return when (oldState) {
            0 -> PurchaseState2.UNSPECIFIED
            1 -> PurchaseState2.PurchasedSuccessfully
            2 -> PurchaseState2.Pending
            else -> null
        }
    }

    /**
     * For a RuStore purchase, the subscription token fills both signature and purchaseToken, and
     * the state is always set to purchased. autoRenewing keeps whatever value it held before.
     */
    fun mapTransaction(purchase: Purchase): Transaction {
        responseData = purchase.toString()
        signature = purchase.subscriptionToken
        orderId = purchase.orderId
        packageName = null
        productId = purchase.productId
        purchaseTime = purchase.purchaseTime
        purchaseState = PurchaseState2.PurchasedSuccessfully
        developerPayload = purchase.developerPayload
        purchaseToken = purchase.subscriptionToken
        isAcknowledged = null
        return this
    }

    /**
     * For a Google Play purchase, this is the only mapper that sets autoRenewing.
     */
    internal fun mapTransaction(purchase: com.android.billingclient.api.Purchase?): Transaction? {
        return if (purchase == null) {
            null
        } else {
            responseData = purchase.originalJson
            signature = purchase.signature
            orderId = purchase.orderId
            packageName = purchase.packageName
            // Only the first sku is kept, and first() throws if the list is empty.
            productId = purchase.skus.first()
            purchaseTime = Date()
            // The store gives the time in epoch milliseconds, so it is written into the new Date
            // through its time setter.
            purchaseTime!!.time = purchase.purchaseTime
            purchaseState = getState(purchase.purchaseState)
            developerPayload = purchase.developerPayload
            purchaseToken = purchase.purchaseToken
            autoRenewing = purchase.isAutoRenewing
            isAcknowledged = purchase.isAcknowledged
            this
        }
    }

    /**
     * responseData and developerPayload are left out, and a null field prints as the word null.
     */
    override fun toString(): String {
        return String.format(Locale.US, "%s purchased at %s(%s). Token: %s, Signature: %s", productId, purchaseTime, orderId, purchaseToken, signature)
    }

    /**
     * For a Samsung purchase, purchaseId becomes the token and itemName fills packageName. The
     * time is the moment of mapping, not of purchase.
     */
    fun mapTransaction(purchase: PurchaseVo): Transaction {
        responseData = purchase.toString()
        signature = purchase.udpSignature
        orderId = purchase.orderId
        packageName = purchase.itemName
        productId = purchase.itemId
        purchaseTime = Date()
        purchaseState = PurchaseState2.PurchasedSuccessfully
        developerPayload = purchase.passThroughParam
        purchaseToken = purchase.purchaseId
        isAcknowledged = null
        return this
    }
    internal fun mapTransaction(purchase: com.xiaomi.billingclient.api.Purchase?): Transaction? {
        return if (purchase == null) {
            null
        } else {
            responseData = purchase.toString()
            signature = purchase.signature
            orderId = purchase.orderId
            packageName = purchase.packageName
            productId = purchase.skus.first()
            purchaseTime = Date()
            purchaseState = getState(purchase.purchaseState)
            developerPayload = purchase.obfuscatedProfileId
            purchaseToken = purchase.purchaseToken
            isAcknowledged = purchase.isAcknowledged
            this
        }
    }

    /**
     * A missing payload refuses the mapping and returns null. The product id comes from the
     * separate product, not from the payment result.
     */
    internal fun mapTransaction(paymentResult: PaymentResult.Success, product: Product, payload: String?): Transaction? {

        return if (payload == null) {
            null
        } else {
            responseData = paymentResult.toJSON()
            signature = paymentResult.subscriptionToken
            orderId = paymentResult.orderId
            packageName = null
            productId = product.productId
            purchaseTime = Date()
            purchaseState = PurchaseState2.PurchasedSuccessfully
            developerPayload = payload
            purchaseToken = paymentResult.subscriptionToken
            isAcknowledged = null
            this
        }
    }
}
