// Stand-in for the Samsung In-App Purchase SDK listeners (not served by the registry).
package com.samsung.android.sdk.iap.lib.listener

import com.samsung.android.sdk.iap.lib.vo.ConsumeVo
import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo

fun interface OnPaymentListener {
    fun onPayment(errorVo: ErrorVo?, purchaseVo: PurchaseVo?)
}

fun interface OnConsumePurchasedItemsListener {
    fun onConsumePurchasedItems(errorVo: ErrorVo?, consumeVoList: ArrayList<ConsumeVo>?)
}

fun interface OnGetOwnedListListener {
    fun onGetOwnedProducts(errorVo: ErrorVo?, ownedList: ArrayList<OwnedProductVo>?)
}
