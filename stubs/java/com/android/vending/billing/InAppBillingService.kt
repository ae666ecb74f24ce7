// Stand-in for the Play Store app's in-app billing service (com.android.vending), the store the Play
// Billing library binds to. A plain store with its own product list: a purchase is cancelled by the
// player unless a test's own call has set `payNext`; a paid item stays owned until consumed. It signs
// nothing: the SDK's licence check of a purchase fails and is reported, as it is for any unsigned one.
package com.android.vending.billing

import android.app.Activity
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import org.json.JSONObject
import java.util.UUID

/** The service's binder answers IInAppBillingService calls of billing API versions 3 to 9. */
class InAppBillingService : Service() {

    override fun onBind(intent: Intent?): IBinder = object : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            // Only these five calls are answered. Any other goes to Binder's default handling and
            // gets no billing answer, unlike the Play Store's service.
            if (code !in listOf(1, 2, 8, 11, 12)) return super.onTransact(code, data, reply, flags)
            data.enforceInterface(DESCRIPTOR)
            val apiVersion = data.readInt()
            val packageName = data.readString()!!
            val answer: Any = when (code) {
                1 -> if (apiVersion in 3..9) OK else BILLING_UNAVAILABLE // isBillingSupported
                2 -> skuDetails(data.readString()!!, extras(data)) // getSkuDetails
                8 -> { // getBuyIntentExtraParams: sku, type, developer payload, extra params
                    val sku = data.readString()!!
                    repeat(2) { data.readString() }
                    buyIntent(packageName, sku, extras(data))
                }
                11 -> purchases() // getPurchasesExtraParams: all owned items in one page
                else -> consume(data.readString()!!) // consumePurchaseExtraParams
            }
            reply!!.writeNoException()
            if (answer is Bundle) reply.writeInt(1).also { answer.writeToParcel(reply, 0) } else reply.writeInt(answer as Int)
            return true
        }
    }

    private fun extras(data: Parcel) = if (data.readInt() != 0) Bundle.CREATOR.createFromParcel(data) else Bundle()

    private fun result(code: Int) = Bundle().apply { putInt("RESPONSE_CODE", code) }

    private fun skuDetails(type: String, asked: Bundle) = result(OK).apply {
        // Only "inapp" ids are described. A "subs" query gets an empty list here, unlike the Play
        // Store.
        val ids = asked.getStringArrayList("ITEM_ID_LIST").orEmpty().filter { type == "inapp" && it in products }
        putStringArrayList("DETAILS_LIST", ArrayList(ids.map { id ->
            val (micros, currency) = products.getValue(id)
            JSONObject().put("productId", id).put("type", type).put("price", "%.2f %s".format(micros / 1e6, currency))
                .put("price_amount_micros", micros).put("price_currency_code", currency).toString()
        }))
    }

    /** The buy intent opens the store's purchase screen with the library's extra params. */
    private fun buyIntent(packageName: String, sku: String, params: Bundle): Bundle {
        if (sku !in products) return result(ITEM_UNAVAILABLE)
        val screen = Intent(this, PurchaseScreen::class.java).putExtras(params)
            .putExtra("packageName", packageName).putExtra("sku", sku)
        return result(OK).apply {
            putParcelable("BUY_INTENT", PendingIntent.getActivity(this@InAppBillingService, 0, screen,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
        }
    }

    private fun purchases() = result(OK).apply {
        val bought = synchronized(owned) { owned.toList() }
        putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ArrayList(bought.map { JSONObject(it).getString("productId") }))
        putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList(bought))
        putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ArrayList(bought.map { "" }))
    }

    private fun consume(token: String) =
        result(if (synchronized(owned) { owned.removeAll { JSONObject(it).getString("purchaseToken") == token } }) OK else ITEM_NOT_OWNED)

    companion object {
        const val BIND = "com.android.vending.billing.InAppBillingService.BIND"
        private const val DESCRIPTOR = "com.android.vending.billing.IInAppBillingService"
        internal const val OK = 0
        internal const val USER_CANCELED = 1
        private const val BILLING_UNAVAILABLE = 3
        private const val ITEM_UNAVAILABLE = 4
        private const val ITEM_NOT_OWNED = 8

        /** The game's in-app products on sale: id to price in micros and currency. */
        val products = mutableMapOf("gems_100" to (1_090_000L to "EUR"), "crystal_pack_7" to (4_990_000L to "EUR"))

        /** Purchase data (JSON) of the items bought and not consumed yet. */
        val owned = mutableListOf<String>()

        /** Set by a test: the next purchase is paid. Otherwise the player cancels. */
        @JvmStatic
        var payNext = false
    }
}

/** The store's purchase screen the buy intent opens; it answers its result at once. */
class PurchaseScreen : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!InAppBillingService.payNext) {
            setResult(RESULT_CANCELED, Intent().putExtra("RESPONSE_CODE", InAppBillingService.USER_CANCELED))
        } else {
            InAppBillingService.payNext = false
            val purchase = JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", intent.getStringExtra("packageName")).put("productId", intent.getStringExtra("sku"))
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID().toString()).put("quantity", 1).put("acknowledged", false)
                .put("obfuscatedAccountId", intent.getStringExtra("accountId"))
                .put("obfuscatedProfileId", intent.getStringExtra("obfuscatedProfileId")).toString()
            synchronized(InAppBillingService.owned) { InAppBillingService.owned.add(purchase) }
            setResult(RESULT_OK, Intent().putExtra("RESPONSE_CODE", InAppBillingService.OK)
                .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", arrayListOf(purchase))
                .putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", arrayListOf("")))
        }
        finish()
    }
}
