// Stand-in for the Samsung In-App Purchase SDK helper (not served by the registry). A plain store
// with no Galaxy Store behind it: a payment is cancelled by the user unless a test's own call has
// set `payNext`; a paid item stays owned (getOwnedList) until consumed.
package com.samsung.android.sdk.iap.lib.helper

import android.content.Context
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo
import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo
import java.util.UUID

class IapHelper private constructor() {

    fun startPayment(itemId: String, passThroughParam: String?, listener: OnPaymentListener) {
        if (!payNext) {
            listener.onPayment(ErrorVo(IAP_PAYMENT_IS_CANCELED, "Payment canceled"), null)
            return
        }
        payNext = false
        val paid = PurchaseVo(itemId, itemId, UUID.randomUUID().toString(), UUID.randomUUID().toString(), passThroughParam, null)
        owned.add(OwnedProductVo(paid.itemId, paid.purchaseId, true))
        listener.onPayment(ErrorVo(IAP_ERROR_NONE, null), paid)
    }

    /** purchaseIds: comma-separated. */
    fun consumePurchasedItems(purchaseIds: String, listener: OnConsumePurchasedItemsListener) {
        val result = ArrayList<ConsumeVo>()
        for (id in purchaseIds.split(",")) {
            val removed = owned.removeAll { it.purchaseId == id }
            result.add(ConsumeVo(id, if (removed) 0 else IAP_ERROR_ITEM_UNAVAILABLE))
        }
        listener.onConsumePurchasedItems(ErrorVo(IAP_ERROR_NONE, null), result)
    }

    /** productType: "item", "subscription" or "all"; the stand-in holds only items. */
    fun getOwnedList(productType: String, listener: OnGetOwnedListListener) {
        // Lists every owned item whatever productType is, while the SDK returns only the type
        // asked for.
        listener.onGetOwnedProducts(ErrorVo(IAP_ERROR_NONE, null), ArrayList(owned))
    }

    companion object {
        const val IAP_ERROR_NONE = 0
        const val IAP_PAYMENT_IS_CANCELED = 1
        const val IAP_ERROR_ITEM_UNAVAILABLE = -1002

        private val helper = IapHelper()

        /** Items bought and not consumed yet. */
        val owned = mutableListOf<OwnedProductVo>()

        /** Set by a test: the next payment goes through. Otherwise the user cancels. */
        @JvmStatic
        var payNext = false

        @JvmStatic
        fun getInstance(context: Context): IapHelper = helper
    }
}
