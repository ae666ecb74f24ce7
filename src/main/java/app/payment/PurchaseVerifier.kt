package app.payment

import android.util.Base64
import com.android.billingclient.api.Purchase
import menu.decode
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.shared.PrefUser
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Licence check of a Google Play purchase: its JSON must carry a SHA1withRSA signature made with
 * the app's billing licence key (a base64 RSA public key). A purchase that fails is reported.
 */
internal fun Pay.verifyPurchase(purchase: Purchase?): Boolean {
    // A missing purchase counts as unverified and sends no analytics event.
    if (purchase == null) return false
    val verified = try {
        // The stored key goes through decode() before base64 decoding. A missing key throws at !!,
        // which is caught below and gives false.
        val key = Base64.decode(PrefUser.googleBillingLicenseKey!!.decode(), Base64.DEFAULT)
        Signature.getInstance("SHA1withRSA").run {
            initVerify(KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(key)))
            update(purchase.originalJson.toByteArray())
            verify(Base64.decode(purchase.signature, Base64.DEFAULT))
        }
    } catch (e: Exception) {
        // Any failure counts as not verified: bad key, bad base64 or a malformed signature.
        false
    }
    if (!verified) {
        sendAnalyticEvent("billing_verify_purchase_error", mapOf("order_id" to purchase.orderId))
    }
    return verified
}
