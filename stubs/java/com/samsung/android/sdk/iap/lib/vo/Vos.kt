// Stand-in for the Samsung In-App Purchase SDK value objects (not served by the registry):
// only the fields the SDK's Samsung flow reads.
package com.samsung.android.sdk.iap.lib.vo

/** A store call's outcome: errorCode 0 is success. */
class ErrorVo(val errorCode: Int, val errorString: String?) {
    override fun toString() = "ErrorVo($errorCode, $errorString)"
}

/** A finished payment. */
class PurchaseVo(
    val itemId: String,
    val itemName: String?,
    val purchaseId: String,
    val orderId: String?,
    val passThroughParam: String?,
    val udpSignature: String?
) {
    override fun toString() = "PurchaseVo($itemId, $purchaseId, $orderId, $passThroughParam)"
}

/** An item the user owns and has not consumed. */
class OwnedProductVo(val itemId: String, val purchaseId: String, val isConsumable: Boolean)

/** The outcome of consuming one purchase: statusCode 0 is success. */
class ConsumeVo(val purchaseId: String, val statusCode: Int)
