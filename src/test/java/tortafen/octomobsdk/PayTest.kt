package tortafen.octomobsdk

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import app.payment.client
import com.xiaomi.billingclient.XiaomiBillingTest
import com.xiaomi.billingclient.impl.BillingClientImpl
import com.xiaomi.billingclient.ui.ClientPaymentWebActivity
import com.xiaomi.billingclient.web.FloatWebView
import com.xiaomi.billingclient.web.JsBridge
import example.ExampleHost
import example.ExampleHostRun.Companion.settle
import example.ExampleHostRun.Companion.startSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.shared.PublishType
import tortafen.stub.GameServer
import java.time.Duration

/** J9 (pay) for each publish type, and J17's join of the Xiaomi client to Pay. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [XiaomiBillingTest.PageShadow::class])
class PayTest {
	private val server = GameServer("secret-1")

	@After
	fun stop() = server.stop()

	/** A guest's host with the given publish type; [before] runs before the host registers. */
	private fun host(type: PublishType, before: () -> Unit = {}): ExampleHost {
		server.keys["isAutoGuestAllowed"] = true
		startSdk(server, "secret-1")
		PrefGame.publishType = type
		before()
		return Robolectric.buildActivity(ExampleHost::class.java).setup().get()
	}

	private val pay get() = TortaFen.getInstance().pay
	private fun count(path: String) = server.calls.count { it.endsWith(path) }

	/** pay() through the pay dialog: its "Buy" (or "Cancel") is pressed. */
	private fun payInDialog(host: ExampleHost, button: Int = R.id.payBuy) {
		pay.pay("gems_100")
		settle(2)
		(host.supportFragmentManager.findFragmentByTag("Pay") as DialogFragment).requireView()
			.findViewById<Button>(button).performClick()
		settle()
	}

	@Test
	fun standalone_pay_from_the_page_goes_through_dialog_session_and_transaction_to_onPurchased() {
		val host = host(PublishType.STANDALONE).also { settle() }
		JavaScriptInterface().showRechargePopup("gems_100", """{"slot":"shop"}""")
		settle(2)
		(host.supportFragmentManager.findFragmentByTag("Pay") as DialogFragment).requireView()
			.findViewById<Button>(R.id.payBuy).performClick()
		settle()
		assertEquals(listOf(1, 1), listOf(count("/payments/sessions"), count("/transactions")))
		assertEquals("onPurchased gems_100", host.events.last())
		assertTrue(server.pings.isEmpty()) // a standalone build pings nothing
	}

	@Test
	fun a_purchase_is_heard_by_the_newest_host() {
		val old = host(PublishType.STANDALONE).also { settle() }
		val host = Robolectric.buildActivity(ExampleHost::class.java).setup().get()
		payInDialog(host)
		assertEquals("onPurchased gems_100", host.events.last())
		assertTrue(old.events.none { it.startsWith("onPurchased") })
	}

	@Test
	fun error_paths_stop_the_purchase_and_let_a_new_one_start() {
		val host = host(PublishType.STANDALONE).also { settle() }
		payInDialog(host, R.id.payCancel)
		assertEquals(0, count("/payments/sessions"))
		server.session["id"] = null
		payInDialog(host)
		server.session.clear()
		server.session["selectedPack"] = null
		payInDialog(host)
		assertEquals(listOf(2, 0), listOf(count("/payments/sessions"), count("/transactions")))
		server.session.clear()
		server.failNext["/transactions"] = 1400
		payInDialog(host)
		assertEquals(listOf(3, 1), listOf(count("/payments/sessions"), count("/transactions")))
		assertTrue(host.events.none { it.startsWith("onPurchased") })
		// no store here: the purchase has no token, so nothing is pinged
		PrefGame.publishType = PublishType.HUAWEI
		payInDialog(host)
		assertEquals("onPurchased gems_100", host.events.last())
		assertTrue(server.pings.isEmpty())
	}

	/** Google Play as the test answers for it: prices, a purchase flow, consume and owned purchases. */
	private class PlayStore(val pay: Pay) : BillingClient() {
		val owned = mutableListOf<Purchase>()
		val consumed = mutableListOf<String>()
		var payNext: Purchase? = null
		private val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
		private fun answer(block: () -> Unit) { Handler(Looper.getMainLooper()).post(block) }

		override fun isReady() = true
		override fun getConnectionState() = BillingClient.ConnectionState.CONNECTED
		override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) = answer {
			listener.onSkuDetailsResponse(ok, params.skusList.map {
				SkuDetails("""{"productId":"$it","type":"inapp","price":"2","price_amount_micros":2000000,"price_currency_code":"EUR"}""")
			}.toMutableList())
		}
		override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
			val paid = payNext
			payNext = null
			answer {
				val result = BillingResult.newBuilder()
					.setResponseCode(if (paid == null) BillingClient.BillingResponseCode.USER_CANCELED else BillingClient.BillingResponseCode.OK).build()
				pay.purchasesUpdatedListener.onPurchasesUpdated(result, paid?.let { mutableListOf(it) })
			}
			return ok
		}
		override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) = answer {
			consumed.add(params.purchaseToken)
			owned.removeAll { it.purchaseToken == params.purchaseToken }
			listener.onConsumeResponse(ok, params.purchaseToken)
		}
		override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) = answer {
			listener.onQueryPurchasesResponse(ok, owned.toList())
		}
		override fun startConnection(listener: BillingClientStateListener) = Unit
		override fun endConnection() = Unit
		override fun isFeatureSupported(feature: String) = TODO()
		override fun showInAppMessages(a: Activity, p: com.android.billingclient.api.InAppMessageParams, l: com.android.billingclient.api.InAppMessageResponseListener) = TODO()
		override fun acknowledgePurchase(p: com.android.billingclient.api.AcknowledgePurchaseParams, l: com.android.billingclient.api.AcknowledgePurchaseResponseListener) = TODO()
		override fun launchPriceChangeConfirmationFlow(a: Activity, p: com.android.billingclient.api.PriceChangeFlowParams, l: com.android.billingclient.api.PriceChangeConfirmationListener) = TODO()
		override fun queryProductDetailsAsync(p: com.android.billingclient.api.QueryProductDetailsParams, l: com.android.billingclient.api.ProductDetailsResponseListener) = TODO()
		override fun queryPurchaseHistoryAsync(p: com.android.billingclient.api.QueryPurchaseHistoryParams, l: com.android.billingclient.api.PurchaseHistoryResponseListener) = TODO()
		override fun queryPurchaseHistoryAsync(t: String, l: com.android.billingclient.api.PurchaseHistoryResponseListener) = TODO()
		override fun queryPurchasesAsync(p: com.android.billingclient.api.QueryPurchasesParams, l: PurchasesResponseListener) = TODO()
	}

	private fun purchase(token: String, account: String? = null) = Purchase(
		"""{"orderId":"o-$token","productId":"gems_100","purchaseState":0,"purchaseToken":"$token"${account?.let { ",\"obfuscatedAccountId\":\"$it\"" } ?: ""}}""", "sig")

	@Test
	fun google_play_prices_restore_cancel_and_purchase() {
		val host = host(PublishType.GOOGLE)
		val store = PlayStore(pay).also { pay.billingClient = it }
		settle()
		// the packs fetched at sign-in take the store's prices
		assertTrue(PrefGame.payablePacks!!, PrefGame.payablePacks!!.contains("\"currency\":\"EUR\"") && PrefGame.payablePacks!!.contains("2.0"))
		// an owned purchase is consumed, pinged with the transaction in its account id, and handed on
		store.owned.add(purchase("old", "gems_100:77"))
		pay.restore()
		settle()
		assertEquals(listOf("old"), store.consumed)
		assertEquals(listOf("old", 77.0), server.pings.map { it["purchaseToken"] } + server.pings.map { it["transactionId"] })
		assertEquals("onPurchased gems_100", host.events.last())
		// the user cancels in the store
		pay.pay("gems_100")
		settle()
		assertEquals("onPayError 1 User was cancel the payment.", host.events.last())
		// the store takes the payment
		store.payNext = purchase("new")
		pay.pay("gems_100")
		settle()
		assertEquals(listOf("old", "new"), store.consumed)
		assertEquals("new", server.pings.last()["purchaseToken"])
		assertEquals(listOf(2, 2), listOf(count("/payments/sessions"), count("/transactions")))
		assertEquals("onPurchased gems_100", host.events.last())
	}

	@Test
	fun samsung_consumes_owned_items_and_pays_only_when_the_store_takes_it() {
		IapHelper.owned.clear()
		IapHelper.owned.add(OwnedProductVo("gems_100", "owned-1", true))
		val host = host(PublishType.SAMSUNG).also { settle() }
		assertTrue(IapHelper.owned.isEmpty())
		pay.pay("gems_100")
		settle()
		assertEquals("onPayError 1 Payment canceled", host.events.last())
		IapHelper.payNext = true
		pay.pay("gems_100")
		settle()
		assertEquals("onPurchased gems_100", host.events.last())
		assertEquals(1, server.pings.size)
		assertTrue(IapHelper.owned.isEmpty())
	}

	@Test
	fun rustore_cancel_stops_and_a_paid_purchase_is_pinged() {
		val host = host(PublishType.RUSTORE) { PrefUser.ruStoreAppId = "console-1" }.also { settle() }
		pay.pay("gems_100")
		settle()
		assertTrue(host.events.none { it.startsWith("onPurchased") || it.startsWith("onPayError") })
		RuStoreBillingClient.payNext = true
		pay.pay("gems_100")
		settle()
		assertEquals("onPurchased gems_100", host.events.last())
		assertEquals(listOf(2, 1), listOf(count("/payments/sessions"), server.pings.size))
	}

	@Test
	fun rustore_pays_on_a_first_start_once_the_keys_name_the_app() {
		server.keys["rustore"] = mapOf("applicationId" to "console-1")
		val host = host(PublishType.RUSTORE).also { settle() }
		RuStoreBillingClient.payNext = true
		pay.pay("gems_100")
		settle()
		assertEquals("onPurchased gems_100", host.events.last())
	}

	/** The Xiaomi client's newest hidden page answers the call it was given. */
	private fun page(reply: String) {
		shadowOf(Looper.getMainLooper()).idle()
		val bridge = shadowOf(XiaomiBillingTest.PageShadow.loaded.last()).getJavascriptInterface(FloatWebView.BRIDGE_NAME) as JsBridge
		bridge.pageLoadFinish()
		shadowOf(Looper.getMainLooper()).idle()
		bridge.valueCallBack(reply)
		settle()
	}

	@Test
	fun xiaomi_connects_pays_and_restores_through_its_client() {
		XiaomiBillingTest.PageShadow.loaded.clear()
		BillingClientImpl.getInstance().isH5Mode = false
		val host = host(PublishType.XIAOMI) {
			shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.xiaomi.global.payment.BIND_SERVICE")
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
		settle()
		assertTrue(client!!.isReady)
		// pay: SKU details, the billing flow, then the payment page's result
		fun launch(status: String) {
			pay.pay("gems_100")
			settle()
			page("""{"code":0,"data":{"skus":[{"sku":"gems_100","type":"inapp"}]}}""")
			page("""{"code":0,"data":{"payId":"p$status"}}""")
			val payment = Robolectric.buildActivity(ClientPaymentWebActivity::class.java,
				shadowOf(host).nextStartedActivity).setup().get()
			val bridge = shadowOf(payment.webView).getJavascriptInterface(FloatWebView.BRIDGE_NAME) as JsBridge
			bridge.pageLoadFinish()
			bridge.doPayment("o$status")
			bridge.payResult(status, """{"orderId":"o$status","purchaseToken":"t$status","skus":[{"id":"gems_100"}]}""")
			settle()
		}
		launch("2")
		page("""{"code":0}""") // consumed
		assertEquals("onPurchased gems_100", host.events.last())
		assertEquals("t2", server.pings.last()["purchaseToken"])
		Thread.sleep(2100) // the client refuses a second launch within 1.5 s
		launch("1") // the page closes without a result
		assertEquals("onPayError 9 Payment result unknown,please query later", host.events.last())
		// the next start finds the order paid: it is consumed, pinged and handed on to that start's host
		val next = Robolectric.buildActivity(ExampleHost::class.java).setup().get()
		settle()
		page("""{"code":0,"data":{"purchases":[{"orderId":"o1","purchaseToken":"t1","skus":[{"id":"gems_100"}]}]}}""")
		page("""{"code":0}""")
		assertEquals("onPurchased gems_100", next.events.last())
		assertEquals(listOf("t2", "t1"), server.pings.map { it["purchaseToken"] })
	}
}
