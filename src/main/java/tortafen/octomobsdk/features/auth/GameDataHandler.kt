/*
 * Suspending callback for a game-data response: it clears the shared Auth.refreshing flag, saves
 * the response and reports true through onResult before requesting payment packs. The packs are
 * stored as JSON in PrefGame. When billing is available, their ids go into an in-app SKU details
 * query, which runs on GlobalScope and is not awaited.
 */
package tortafen.octomobsdk.features.auth

import app.api.TortaFenApi
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetailsParams
import com.google.gson.Gson
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.network.response.billing.Pack
import tortafen.octomobsdk.network.response.gamedata.GameDataResponse
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import app.payment.packSkuQuery
import app.api2.launchRequest

/**
 * Handles game data responses and payment pack queries.
 */
internal class GameDataHandler(
    private val callBack: TortaFen.TortaFenCallBack?,
    private val onResult: ((Boolean) -> Unit)?,
    private val authApi: TortaFenApi
) : suspend (GameDataResponse) -> Unit {
    override suspend fun invoke(response: GameDataResponse) {
        Auth.refreshing = false
        response.save(callBack)
        onResult?.invoke(true)

        // Fetch payment packs, store them and query their SKU details when billing is available
        authApi.getPacks(PrefSession.gameUserGUID, PrefSession.gameSessionKey ?: "").launchRequest { packs ->
            PrefGame.payablePacks = Gson().toJson(packs)
            val pay = TortaFen.getInstance().pay
            if (pay.checkBilling() && !PrefGame.payablePacks.isNullOrBlank()) {
                val gson = Gson()
                // The packs are read back from the stored JSON. Packs with no packId are dropped
                // from the SKU list but stay in the list passed to packSkuQuery.
                val packsList = gson.fromJson(PrefGame.payablePacks, Array<Pack>::class.java).toList()
                val paramsBuilder = SkuDetailsParams.newBuilder()
                paramsBuilder.setSkusList(packsList.mapNotNull { it.packId })
                    .setType(BillingClient.SkuType.INAPP)
                GlobalScope.async {
                    pay.packSkuQuery(paramsBuilder, packsList)
                }
            }
        }
    }
}
