// Stand-in for the RuStore billing client SDK (not served by the registry). A plain store with no
// RuStore app behind it: it lists every product asked for, and a payment is cancelled by the user
// unless a test's own call has set `payNext`. Purchases stay listed until confirmed or deleted.
// Its tasks are the RuStore core Task (ru.rustore.sdk.core.tasks), completed before they return.
package ru.rustore.sdk.billingclient

import android.content.Context
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger
import ru.rustore.sdk.billingclient.usecase.ProductsUseCase
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase

class RuStoreBillingClient internal constructor(
    val consoleApplicationId: String,
    internal val logger: ExternalPaymentLogger?
) {
    val products = ProductsUseCase()
    val purchases = PurchasesUseCase(this)

    companion object {
        /** Set by a test: the next payment goes through. Otherwise the user cancels. */
        @JvmStatic
        var payNext = false
    }
}

object RuStoreBillingClientFactory {
    /**
     * Ignores context and deeplinkScheme, which the SDK uses to return to the app after paying.
     */
    fun create(
        context: Context,
        consoleApplicationId: String,
        deeplinkScheme: String,
        externalPaymentLoggerFactory: ((String) -> ExternalPaymentLogger)? = null,
        debugLogs: Boolean = false
    ): RuStoreBillingClient = RuStoreBillingClient(
        consoleApplicationId,
        externalPaymentLoggerFactory?.invoke(consoleApplicationId)?.takeIf { debugLogs }
    )
}
