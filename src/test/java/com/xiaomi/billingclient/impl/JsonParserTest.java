/*
 * Exercises JsonParser's static parsing of purchase, SKU-detail and popup JSON by feeding it
 * literal JSON and checking the objects it returns. The tests cover several cases: missing
 * optional keys, input of the wrong shape, a malformed entry in a SKU list, and popup
 * configuration keys that land on differently named CashierCardInfo fields. Robolectric supplies
 * the org.json classes the parser and the test rely on.
 */
package com.xiaomi.billingclient.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.SkuDetails;
import com.xiaomi.billingclient.floatview.CashierCards;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    @Test
    public void purchaseWithoutSkusKeepsTheOtherFields() {
        Purchase purchase = JsonParser.parsePurchase("{\"orderId\":\"o1\",\"purchaseState\":1,\"acknowledged\":true}");
        assertEquals("o1", purchase.getOrderId());
        assertEquals(1, purchase.getPurchaseState());
        assertTrue(purchase.isAcknowledged());
        // When the "skus" key is absent, getSkus() returns null rather than an empty list, so
        // callers must check for null.
        assertNull(purchase.getSkus());
    }

    @Test
    public void malformedPurchaseListsGiveEmptyLists() {
        // Neither a bare array, an object without the expected key, nor an empty string throws
        // here; each yields an empty list.
        assertTrue(JsonParser.parseQueryPurchases("[]").isEmpty());
        assertTrue(JsonParser.parseQueryPurchases("{\"other\":1}").isEmpty());
        assertTrue(JsonParser.parseSkuDetails("").isEmpty());
    }

    @Test
    public void planWithoutPricingPhasesDropsThatSkuAndTheRest() {
        List<SkuDetails> skus = JsonParser.parseSkuDetails("{\"skus\":["
                + "{\"sku\":\"vip\",\"type\":\"subs\",\"planDetails\":[{\"planId\":\"m\",\"pricingPhases\":[{\"price\":\"$1\"}],\"offerTags\":[]}]},"
                + "{\"sku\":\"bad\",\"planDetails\":[{\"planId\":\"y\"}]},"
                + "{\"sku\":\"gem\"}]}");
        // Only "vip" survives. The second entry has a plan with no pricingPhases, and the third
        // entry, which has no planDetails at all, is not returned either.
        assertEquals(1, skus.size());
        assertEquals("subs", skus.get(0).getType());
    }

    @Test
    public void popupListMapsTheConfigKeysAndSkipsNonObjects() throws Exception {
        // An empty array gives null, not an empty list.
        assertNull(JsonParser.parsePopupList(new JSONArray()));
        // The leading 1 is not an object, so it is skipped, which leaves exactly one popup.
        List<CashierCards.CashierCardInfo> popups = JsonParser.parsePopupList(new JSONArray("[1,{\"id\":\"t\",\"popupType\":3,"
                + "\"popFrequency\":2,\"delayTime\":500,\"dismissTime\":4000,\"toastImage\":\"https://img.example/t.png\",\"jumpType\":1}]"));
        CashierCards.CashierCardInfo toast = popups.get(0);
        assertEquals(1, popups.size());
        // Key mapping as checked below: popupType becomes slot, popFrequency becomes showRule,
        // delayTime becomes delay, dismissTime becomes showDuration, and toastImage becomes
        // toastImageUrl.
        assertEquals(3, toast.slot);
        assertEquals(2, toast.showRule);
        assertEquals(500, toast.delay);
        assertEquals(4000, toast.showDuration);
        assertEquals("https://img.example/t.png", toast.toastImageUrl);
        assertEquals(1, toast.jumpType);
    }
}
