/*
 * Drives in-app purchases through the Samsung billing client held by Pay: a payment request, a
 * scan of owned products, and the consumption of bought items. Each entry point hands a callback
 * to the client, which routes the answer to a private handler here; on a successful payment that
 * handler both asks the client to consume the item and reports the purchase through
 * completePurchase. Owned consumables are gathered so they are consumed in one call. While
 * samsungBillingClient is null the entry points do nothing, and consume results are only logged.
 */
package app.payment

import android.util.Log
import tortafen.common.network.ApiError
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo
import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.features.billing.Transaction

internal fun Pay.payBySamsung(sku: String, payload: String) {
    samsungBillingClient?.startPayment(sku, payload) { result, purchaseVo ->
        onPaymentResult(result, purchaseVo)
    }
}

/**
 * A null ErrorVo ends here silently; error code 0 takes the success path, and any other code is
 * passed to onErrorProcess with the SDK's error string wrapped in an ApiError.
 */
private fun Pay.onPaymentResult(result: ErrorVo?, purchaseVo: PurchaseVo?) {
    Log.d("Pay", "onPayment is invoked")
    if (result == null) {
        return
    }
    if (result.errorCode == 0) {
        if (purchaseVo == null) {
            return
        }
        if (purchaseVo.passThroughParam != null) {
            Log.d("Pay", "passThroughParam is " + purchaseVo.passThroughParam)
        }
        Log.d("Pay", "Request to consume an item: " + purchaseVo.itemId + ", " + purchaseVo.purchaseId)
        // The consume request is asynchronous, so completePurchase below runs right after it is
        // sent, without waiting for onConsumeResult.
        samsungBillingClient?.consumePurchasedItems(
            purchaseVo.purchaseId
        ) { errorVo, consumeVoList ->
            onConsumeResult(
                errorVo, consumeVoList
            )
        }
        Log.i("Pay", "Samsung payment succeed ${purchaseVo.purchaseId}")
        completePurchase(purchaseVo.itemId, Transaction().mapTransaction(purchaseVo))
    } else {
        Log.e("Pay", "onPayment > ErrorCode [" + result.errorCode + ']')
        Log.e("Pay", "onPayment > ErrorString [" + (result.errorString ?: "") + ']')
        onErrorProcess(result.errorCode, ApiError(result.errorString))
    }
}

internal fun Pay.getOwnedListSamsung() {
    samsungBillingClient?.getOwnedList("all") { errorVo, list ->
        onOwnedListResult(
            errorVo, list
        )
    }
}

/**
 * Consumable products add their purchaseId to a comma-separated list; for example purchase IDs a
 * and b give a,b, which consumeSamsung sends in one request. Non-consumables are only logged when
 * their itemId is non-consumable; all others, ARS and ARS2 included, are skipped.
 */
private fun Pay.onOwnedListResult(errorVo: ErrorVo?, ownedList: ArrayList<OwnedProductVo>?) {
    Log.d("Pay", "onGetOwnedProducts is invoked")
    var itemIdList = ""
    if (errorVo != null && errorVo.errorCode == 0) {
        if (ownedList == null) {
            Log.d("Pay", "onGetOwnedProducts return no items")
            return
        }
        for (ownedProductVo: OwnedProductVo in ownedList) {
            if (ownedProductVo.isConsumable) {
                Log.d("Pay", "Request to consume an item: " + ownedProductVo.itemId + ", " + ownedProductVo.purchaseId)
                if (itemIdList.isNotEmpty()) {
                    itemIdList += ","
                }
                itemIdList += ownedProductVo.purchaseId
            } else {
                when (ownedProductVo.itemId) {
                    "non-consumable" -> {
                        Log.d("Pay", "Non-consumable item: " + ownedProductVo.itemId + ", " + ownedProductVo.purchaseId)
                    }

                    "ARS", "ARS2" -> Unit
                }
            }
        }
        // Skips the consume call when no consumable product was found.
        if (itemIdList.isNotEmpty()) {
            consumeSamsung(itemIdList)
        }
    } else {
        // A null errorVo also lands in this branch and is logged as null.
        Log.e("Pay", "onGetOwnedProducts > ErrorCode [" + (errorVo?.errorCode) + ']')
        Log.e("Pay", "onGetOwnedProducts > ErrorString [" + (errorVo?.errorString ?: itemIdList) + ']')
    }
}

private fun Pay.consumeSamsung(itemIdList: String) {
    samsungBillingClient?.consumePurchasedItems(itemIdList) { errorVo, consumeVoList ->
        onConsumeResult(
            errorVo, consumeVoList
        )
    }
}

private fun Pay.onConsumeResult(result: ErrorVo?, list: ArrayList<ConsumeVo>?) {
    Log.d("Pay", "onConsumePurchasedItems is invoked")
    if (result == null) {
        return
    }
    if (result.errorCode == 0) {
        if (list == null) {
            return
        }
        for (consumeVo: ConsumeVo in list) {
            if (consumeVo.statusCode == 0) {
                Log.d("Pay", "onConsumePurchasedItems")
            } else {
                Log.e("Pay", "onConsumePurchasedItems non success with code : ${consumeVo.statusCode}")
            }
        }
    } else {
        Log.e("Pay", "onConsumePurchasedItems > ErrorCode [" + result.errorCode + ']')
        Log.e("Pay", "onConsumePurchasedItems > ErrorString [" + (result.errorString ?: "") + ']')
    }
}
