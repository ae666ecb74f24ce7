package tortafen.octomobsdk

import android.app.Activity
import android.content.Intent
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.android.vending.billing.InAppBillingService
import com.android.vending.billing.PurchaseScreen
import com.devtodev.core.DevToDev
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import app.payment.client
import com.xiaomi.billingclient.overlay.FloatBallController
import com.xiaomi.billingclient.overlay.FloatImagePopup
import com.xiaomi.billingclient.ui.ProxyBillingActivity
import com.xiaomi.mipicks.BillingService
import example.ExampleHost
import example.ExampleHostRun.Companion.settle
import example.ExampleHostRun.Companion.startSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PublishType
import tortafen.stub.GameServer

/** Paying for each publish type, and the Xiaomi client joined to Pay. */
@RunWith(RobolectricTestRunner::class)
class PayTest {
	private val server = GameServer("secret-1")

	@After
	fun stop() = server.stop()

	/** A guest's host with the given publish type; [before] runs before the host registers. */
	private fun host(type: PublishType, before: () -> Unit = {}): ExampleHost {
		// Auto-guest makes the host start signed in as a guest; without it the auth dialog would
		// open instead.
		server.keys["isAutoGuestAllowed"] = true
		startSdk(server, "secret-1")
		// Set after startSdk and before the host is built, so the host registers with this publish
		// type.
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
		// One pay gives exactly one session and one transaction.
		assertEquals(listOf(1, 1), listOf(count("/payments/sessions"), count("/transactions")))
		assertEquals("onPurchased gems_100", host.events.last())
		assertTrue(server.pings.isEmpty()) // a standalone build pings nothing
	}

	@Test
	fun a_purchase_is_heard_by_the_newest_host() {
		val old = host(PublishType.STANDALONE).also { settle() }
		// A second host built after the first; only this newest one should hear the purchase.
		val host = Robolectric.buildActivity(ExampleHost::class.java).setup().get()
		payInDialog(host)
		assertEquals("onPurchased gems_100", host.events.last())
		assertTrue(old.events.none { it.startsWith("onPurchased") })
	}

	@Test
	fun error_paths_stop_the_purchase_and_let_a_new_one_start() {
		val host = host(PublishType.STANDALONE).also { settle() }
		// Cancelling in the dialog must open no payment session.
		payInDialog(host, R.id.payCancel)
		assertEquals(0, count("/payments/sessions"))
		// A session without an id counts as a session but must never reach /transactions.
		server.session["id"] = null
		payInDialog(host)
		server.session.clear()
		// The same holds for a session without a selected pack.
		server.session["selectedPack"] = null
		payInDialog(host)
		// Two sessions from the last two pays (the cancel made none), and still no transaction.
		assertEquals(listOf(2, 0), listOf(count("/payments/sessions"), count("/transactions")))
		server.session.clear()
		// /transactions fails once with 1400: the transaction is tried but no purchase is
		// reported.
		server.failNext["/transactions"] = 1400
		payInDialog(host)
		assertEquals(listOf(3, 1), listOf(count("/payments/sessions"), count("/transactions")))
		assertTrue(host.events.none { it.startsWith("onPurchased") })
		// no store here: the purchase has no token, so nothing is pinged
		PrefGame.publishType = PublishType.HUAWEI
		payInDialog(host)
		// Without a store token the purchase still reaches onPurchased.
		assertEquals("onPurchased gems_100", host.events.last())
		assertTrue(server.pings.isEmpty())
	}

	@Test
	fun google_play_prices_restore_cancel_and_purchase() {
		val host = host(PublishType.GOOGLE).also { settle() }
		// the packs fetched at sign-in take the store's prices
		assertTrue(PrefGame.payablePacks!!, PrefGame.payablePacks!!.contains("""{"packId":"crystal_pack_7","price":{"amount":4.99,"currency":"EUR"}}"""))
		// a purchase paid in the store for transaction 77 and still owned is consumed, pinged and handed on
		InAppBillingService.payNext = true
		// The accountId carries the sku and the transaction id: "gems_100:77" is pinged as
		// transactionId 77.0.
		Robolectric.buildActivity(PurchaseScreen::class.java, Intent().putExtra("sku", "gems_100").putExtra("accountId", "gems_100:77")).setup()
		pay.restore()
		settle()
		assertEquals(77.0, server.pings.single()["transactionId"])
		assertEquals("onPurchased gems_100", host.events.last())
		// the player cancels in the store
		pay.pay("crystal_pack_7")
		settle()
		assertEquals("onPayError 1 User was cancel the payment.", host.events.last())
		// the store takes the payment
		InAppBillingService.payNext = true
		pay.pay("crystal_pack_7")
		settle()
		assertEquals("onPurchased crystal_pack_7", host.events.last())
		// DevToDev hears the purchase at the store's price in whole units
		assertTrue(DevToDev.reports.toString(), DevToDev.reports.contains("purchase:crystal_pack_7,inapp,1,4,EUR"))
		// Sessions: one per pay() call, the cancelled one included. Pings: the restored purchase
		// and the paid one.
		assertEquals(listOf(2, 2, 2), listOf(count("/payments/sessions"), count("/transactions"), server.pings.size))
		// Every owned purchase has been consumed.
		assertTrue(InAppBillingService.owned.isEmpty())
	}

	@Test
	fun samsung_consumes_owned_items_and_pays_only_when_the_store_takes_it() {
		// The owned list outlives a test, so it is emptied before the one owned item is added.
		IapHelper.owned.clear()
		IapHelper.owned.add(OwnedProductVo("gems_100", "owned-1", true))
		val host = host(PublishType.SAMSUNG).also { settle() }
		// Host start alone consumes the already-owned item.
		assertTrue(IapHelper.owned.isEmpty())
		pay.pay("gems_100")
		settle()
		// payNext is not set, so the store cancels.
		assertEquals("onPayError 1 Payment canceled", host.events.last())
		IapHelper.payNext = true
		pay.pay("gems_100")
		settle()
		assertEquals("onPurchased gems_100", host.events.last())
		// Only the paid purchase is pinged.
		assertEquals(1, server.pings.size)
		assertTrue(IapHelper.owned.isEmpty())
	}

	@Test
	fun rustore_on_a_first_start_cancel_stops_and_a_paid_purchase_is_pinged() {
		// the app id comes with the first keys, after register
		server.keys["rustore"] = mapOf("applicationId" to "console-1")
		val host = host(PublishType.RUSTORE).also { settle() }
		pay.pay("gems_100")
		settle()
		// On a first start a cancel reports neither a purchase nor an error.
		assertTrue(host.events.none { it.startsWith("onPurchased") || it.startsWith("onPayError") })
		RuStoreBillingClient.payNext = true
		pay.pay("gems_100")
		settle()
		assertEquals("onPurchased gems_100", host.events.last())
		// Both pays open a session; only the paid one is pinged.
		assertEquals(listOf(2, 1), listOf(count("/payments/sessions"), server.pings.size))
	}

	/**
	 * Android's part in a Xiaomi payment: the client's ProxyBillingActivity starts, it starts the
	 * store's payment screen, and that screen's result goes back (or the proxy is gone first).
	 */
	private fun payInXiaomiStore(host: ExampleHost, resultHeard: Boolean = true) {
		// The host's last started activity is the intent for the client's proxy.
		val proxy = Robolectric.buildActivity(ProxyBillingActivity::class.java, shadowOf(host).nextStartedActivity).setup()
		val request = shadowOf(proxy.get()).nextStartedActivityForResult.intent
		val screen = Class.forName(host.packageManager.resolveActivity(request, 0)!!.activityInfo.name)
		val store = Robolectric.buildActivity(screen.asSubclass(Activity::class.java), Intent(request)).setup().get()
		// Without a result the proxy is destroyed, as if it were gone before the store answered.
		if (resultHeard) shadowOf(proxy.get()).receiveResult(request, shadowOf(store).resultCode, shadowOf(store).resultIntent)
		else proxy.destroy()
		settle()
	}

	@Test
	fun xiaomi_pays_consumes_and_restores_through_the_store_app() {
		val host = host(PublishType.XIAOMI).also { settle() }
		assertTrue(client!!.isReady)
		// the store's float config: its float ball and start pop-up
		assertTrue(FloatBallController.InstanceHolder.instance.floatBallContainer.isAttachedToWindow)
		assertTrue(FloatImagePopup.InstanceHolder.instance.popupView.isAttachedToWindow)
		// the player cancels in the store: nothing is heard
		pay.pay("gems_100")
		settle()
		// payNext is not set, so the store screen returns a cancel.
		payInXiaomiStore(host)
		assertTrue(host.events.none { it.startsWith("onPurchased") || it.startsWith("onPayError") })
		// the store takes the payment: consumed, pinged and handed on
		BillingService.payNext = true
		pay.pay("gems_100")
		settle()
		payInXiaomiStore(host)
		assertEquals("onPurchased gems_100", host.events.last())
		assertTrue(BillingService.owned.isEmpty())
		// paid, but the proxy is gone before the result; the next start finds the purchase
		BillingService.payNext = true
		pay.pay("gems_100")
		settle()
		payInXiaomiStore(host, resultHeard = false)
		// A lost result is reported as error 9, though the store was paid.
		assertEquals("onPayError 9 Payment unknown", host.events.last())
		// The next host start finds the still-owned purchase and hands it on.
		val next = Robolectric.buildActivity(ExampleHost::class.java).setup().get()
		settle()
		assertEquals("onPurchased gems_100", next.events.last())
		// Each paid purchase is pinged under its own token.
		assertEquals(2, server.pings.map { it["purchaseToken"] }.distinct().size)
		assertTrue(BillingService.owned.isEmpty())
	}

	@Test
	fun xiaomi_ends_a_purchase_of_a_pack_the_store_does_not_sell() {
		host(PublishType.XIAOMI).also { settle() }
		pay.pay("ruby_1")
		settle()
		pay.pay("gems_100")
		settle()
		// The unsold pack's purchase must end, or the second pay would open no session.
		assertEquals(2, count("/payments/sessions"))
	}
}
