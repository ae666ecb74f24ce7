/*
 * Asks the backend to open a billing session for one product and, when the reply has a session id
 * and a positive pack id, hands both to Pay to start the store transaction. Every other outcome,
 * including a failed request, clears pay.isProcess so that a new purchase can begin.
 */
package tortafen.octomobsdk.features.billing

import android.util.Log
import app.api.TortaFenApi
import app.api2.launchRequestWithErrorHandler
import tortafen.octomobsdk.network.request.billing.BillingOptions
import tortafen.octomobsdk.network.request.billing.BillingSessionRequest
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefSession

internal class BillingSessionRequestSender(
    private val transitData: BillingTransitData?,
    private val productType: String,
    private val pay: Pay,
) : ((TortaFenApi) -> Unit) {
    override fun invoke(tortaFenApi: TortaFenApi) {
        val gameId = PrefSession.gameId
        tortaFenApi.createBillingSession(
                billingSessionRequest = BillingSessionRequest(
                    options = BillingOptions(
                        transitData?.data,
                        productType
                    )
                ),
                gameId = gameId
            ).launchRequestWithErrorHandler(
            {
                if (it.id != null) {
                    // The elvis operator binds before the comparison, so a null pack, a null id or
                    // an id of zero or below all take the abort branch.
                    if (it.selectedPack?.id ?: 0 > 0) {
                        // productType is passed as the sku and the purchase type is fixed to
                        // consumable; the two non-null assertions rely on the checks above.
                        pay.initBillingTransaction(
                            productType,
                            it.selectedPack!!.id,
                            "consumable",
                            it.id!!
                        )
                    } else {
                        Log.e("TortaFen.Pay", "Selected pack is null. Abort mission")
                        pay.isProcess = false
                    }
                } else {
                    Log.e("TortaFen.Pay", "Selected pack is null. Abort mission")
                    pay.isProcess = false
                }
            },
            { pay.isProcess = false }
        )
    }
}
