/*
 * Reacts to the Xiaomi billing connection: once setup finishes with response code 0 it asks Pay to
 * fetch existing purchases, which are then consumed and completed; a disconnect is only logged,
 * with no reconnect attempt.
 */
package app.payment

import android.util.Log
import com.xiaomi.billingclient.api.BillingClientStateListener
import com.xiaomi.billingclient.api.BillingResult
import tortafen.octomobsdk.features.billing.Pay

class XiaomiBillingStateListener(private val pay: Pay) : BillingClientStateListener {

    override fun onBillingServiceDisconnected() {
        Log.d("Pay", "onBillingServiceDisconnected")
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Log.d("Pay", "Service.code : " + billingResult.responseCode + "\tmsg : " + billingResult.debugMessage)
        if (billingResult.responseCode == 0) {
            pay.obtainXiaomiPurchases()
        }
    }
}
