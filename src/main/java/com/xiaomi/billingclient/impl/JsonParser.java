/*
 * Turns JSON text from the billing service into Purchase, SkuDetails and cashier card objects
 * using org.json. Each of the three string parsers first passes the text through isJsonIllegal, a
 * cheap shape check, and returns an empty result when it fails. Those parsers catch and log
 * JSONExceptions instead of throwing, so callers get whatever was built before the failure: a
 * partly filled Purchase or the list items finished so far. Missing optional keys read as "", 0 or
 * false through the opt getters.
 */
package com.xiaomi.billingclient.impl;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.SkuDetails;
import com.xiaomi.billingclient.floatview.CashierCards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JsonParser is responsible for parse data.
 */
public class JsonParser {

    public static final String TAG = "v";


    /**
     * Only checks that the text is non-empty, starts with '{' and ends with '}', without
     * validating the content. So " {}" with a leading space is rejected, while "{x}" passes and
     * later makes the JSONObject constructor throw.
     */
    public static boolean isJsonIllegal(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr) || !jsonStr.startsWith("{") || !jsonStr.endsWith("}")) {
            Log.d(TAG, "jsonObject format illegal");
            return true;
        }
        return false;
    }

    /**
     * Always returns a non-null Purchase; for text that fails the shape check every field keeps
     * its Purchase default.
     */
    public static Purchase parsePurchase(String jsonStr) {

        Purchase purchase = new Purchase();
        if (isJsonIllegal(jsonStr)) {
            return purchase;
        }
        try {
            JSONObject obj = new JSONObject(jsonStr);
            purchase.setPackageName(obj.optString("packageName"));
            purchase.setOrderId(obj.optString("orderId"));
            purchase.setPurchaseToken(obj.optString("purchaseToken"));
            purchase.setPurchaseState(obj.optInt("purchaseState"));
            purchase.setAcknowledged(obj.optBoolean("acknowledged"));
            purchase.setPurchaseTime(obj.optString("purchaseTime"));
            purchase.setQuantity(obj.optInt("quantity"));
            purchase.setSignature(obj.optString("signature"));
            purchase.setObfuscatedAccountId(obj.optString("obfuscatedAccountId"));
            purchase.setObfuscatedProfileId(obj.optString("obfuscatedProfileId"));
            purchase.setDeveloperPayload(obj.optString("developerPayload"));
            purchase.setAutoRenewing(obj.optBoolean("autoRenewing"));

            List<String> skuList = new ArrayList<>();
            // "skus" is required: if it is absent or any entry is not an object, the exception
            // skips setSkus while the fields above stay set. Each entry contributes its "id", so
            // [{"id":"a"},{"id":"b"}] gives ["a", "b"].
            JSONArray skuArray = obj.getJSONArray("skus");
            for (int i = 0; i < skuArray.length(); i++) {
                JSONObject skuItem = skuArray.getJSONObject(i);
                skuList.add(skuItem.optString("id"));
            }
            purchase.setSkus(skuList);
        } catch (JSONException e) {
            Log.d(TAG, "parsePurchase fail \uff1a " + e.getMessage());
        }
        return purchase;
    }

    /**
     * Returns a new list, empty when the text fails the shape check or has no "purchases" array; a
     * failure midway keeps the purchases parsed before it.
     */
    public static List<Purchase> parseQueryPurchases(String jsonStr) {

        List<Purchase> purchaseList = new ArrayList<>();
        if (isJsonIllegal(jsonStr)) {
            return purchaseList;
        }
        try {
            JSONObject obj = new JSONObject(jsonStr);
            JSONArray jsonArray = obj.getJSONArray("purchases");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject skuItem = jsonArray.optJSONObject(i);
                // Each entry is turned back into text and run through parsePurchase, so every
                // purchase gets the same shape check and defaults.
                purchaseList.add(parsePurchase(skuItem.toString()));
            }
        } catch (JSONException e) {
            Log.d(TAG, "parseQueryPurchases fail \uff1a " + e.getMessage());
        }
        return purchaseList;
    }

    /**
     * Text that fails the shape check yields the shared immutable empty list, while every other
     * path returns a new ArrayList, so callers should not add to the result.
     */
    public static List<SkuDetails> parseSkuDetails(String jsonStr) {

        if (isJsonIllegal(jsonStr)) {
            return Collections.emptyList();
        }
        List<SkuDetails> skuDetails = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            // If "skus" is missing the list comes back empty; an error on one item drops that item
            // and all later ones, keeping the earlier items.
            JSONArray jsonArray = obj.getJSONArray("skus");
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject skuItem = jsonArray.getJSONObject(i);
                SkuDetails skuDetail = new SkuDetails();
                skuDetail.setTitle(skuItem.optString("title"));
                skuDetail.setSku(skuItem.optString("sku"));
                skuDetail.setPrice(skuItem.optString("price"));
                skuDetail.setType(skuItem.optString("type"));
                skuDetail.setIconUrl(skuItem.optString("iconUrl"));
                skuDetail.setDescription(skuItem.optString("description"));
                skuDetail.setPriceRegion(skuItem.optString("priceRegion"));
                skuDetail.setOriginalPrice(skuItem.optString("originalPrice"));
                skuDetail.setOriginalPriceAmountMicros(skuItem.optString("originalPriceAmountMicros"));
                // Top-level micros stay strings here, unlike the long micros read for offer
                // details and pricing phases.
                skuDetail.setPriceAmountMicros(skuItem.optString("priceAmountMicros"));
                skuDetail.setPriceCurrencyCode(skuItem.optString("priceCurrencyCode"));

                // The one-time offer is set only when the key holds an object; otherwise the offer
                // details stay unset.
                JSONObject oneTimePurchaseOfferDetailsJO = skuItem.optJSONObject("oneTimePurchaseOfferDetails");
                if (oneTimePurchaseOfferDetailsJO != null) {
                    SkuDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = new SkuDetails.OneTimePurchaseOfferDetails();

                    oneTimePurchaseOfferDetails.setOfferIdToken(oneTimePurchaseOfferDetailsJO.optString("offerIdToken"));
                    oneTimePurchaseOfferDetails.setFormattedPrice(oneTimePurchaseOfferDetailsJO.optString("formattedPrice"));
                    oneTimePurchaseOfferDetails.setPriceAmountMicros(oneTimePurchaseOfferDetailsJO.optLong("priceAmountMicros"));
                    oneTimePurchaseOfferDetails.setPriceCurrencyCode(oneTimePurchaseOfferDetailsJO.optString("priceCurrencyCode"));

                    skuDetail.setOneTimePurchaseOfferDetails(oneTimePurchaseOfferDetails);
                }

                // Runs before the item is added, so a JSONException from the plan details drops
                // this whole item.
                parseSubscriptionOffers(skuDetail, skuItem);
                skuDetails.add(skuDetail);
            }
        } catch (JSONException e) {
            Log.d(TAG, "parseSkuDetails fail \uff1a " + e.getMessage());
        }
        return skuDetails;
    }

    /**
     * Builds one SubscriptionOfferDetails per "planDetails" entry and sets the list on skuDetail.
     * Without that array it returns early and leaves the subscription details unset. Exceptions
     * propagate to parseSkuDetails instead of being caught here.
     */
    public static void parseSubscriptionOffers(SkuDetails skuDetail, JSONObject skuItem) throws JSONException {

        List<SkuDetails.SubscriptionOfferDetails> listSubscriptionOffer = new ArrayList<>();
        JSONArray planDetailsArray = skuItem.optJSONArray("planDetails");
        if (planDetailsArray == null) {
            return;
        }
        for (int i = 0; i < planDetailsArray.length(); i++) {

            JSONObject planDetail = planDetailsArray.getJSONObject(i);
            SkuDetails.SubscriptionOfferDetails subscriptionOfferDetails = new SkuDetails.SubscriptionOfferDetails();
            subscriptionOfferDetails.setOfferId(planDetail.optString("offerId"));
            subscriptionOfferDetails.setOfferToken(planDetail.optString("offerToken"));
            subscriptionOfferDetails.setBasePlanId(planDetail.optString("planId"));

            List<SkuDetails.PricingPhase> pricingPhaseList = new ArrayList<>();
            JSONArray jsonArrayPricingPhases = new JSONArray();
            // get throws when "pricingPhases" is absent, failing the whole item, but a present
            // non-array value such as a string just yields an empty phase list.
            Object objPricingPhases = planDetail.get("pricingPhases");
            if (objPricingPhases instanceof JSONArray) {
                jsonArrayPricingPhases = planDetail.getJSONArray("pricingPhases");
            }
            for (int j = 0; j < jsonArrayPricingPhases.length(); j++) {
                JSONObject pricingPhaseJson = jsonArrayPricingPhases.getJSONObject(j);
                SkuDetails.PricingPhase pricingPhase = new SkuDetails.PricingPhase();
                pricingPhase.setBillingPeriod(pricingPhaseJson.optString("billingPeriod"));
                pricingPhase.setBillingCycleCount(pricingPhaseJson.optInt("billingCycleCount"));
                pricingPhase.setFormattedPrice(pricingPhaseJson.optString("price"));
                pricingPhase.setRecurrenceMode(pricingPhaseJson.optInt("recurrenceMode"));
                pricingPhase.setPriceAmountMicros(pricingPhaseJson.optLong("priceAmountMicros"));
                pricingPhase.setPriceCurrencyCode(pricingPhaseJson.optString("priceCurrencyCode"));
                pricingPhaseList.add(pricingPhase);
            }
            SkuDetails.PricingPhases pricingPhases = new SkuDetails.PricingPhases();
            pricingPhases.setPricingPhaseList(pricingPhaseList);
            subscriptionOfferDetails.setPricingPhases(pricingPhases);

            List<String> offerTags = new ArrayList<>();
            JSONArray offerTagsJsonArray = new JSONArray();
            // Same rule as the phases: a missing "offerTags" key throws, and a non-array value
            // gives an empty tag list.
            Object objOfferTags = planDetail.get("offerTags");
            if (objOfferTags instanceof JSONArray) {
                offerTagsJsonArray = planDetail.getJSONArray("offerTags");
            }
            for (int j = 0; j < offerTagsJsonArray.length(); j++) {
                offerTags.add(offerTagsJsonArray.getString(j));
            }
            subscriptionOfferDetails.setOfferTags(offerTags);

            listSubscriptionOffer.add(subscriptionOfferDetails);
        }
        skuDetail.setSubscriptionOfferDetails(listSubscriptionOffer);
    }

    /**
     * Maps each object in the array to a CashierCardInfo, renaming keys as it goes, for example
     * "popupType" to slot, "delayTime" to delay and "popFrequency" to showRule. A null or empty
     * array returns null rather than an empty list, so callers must check for null. Entries that
     * are not objects are skipped, so the result can be shorter than the input.
     */
    public static ArrayList<CashierCards.CashierCardInfo> parsePopupList(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }
        ArrayList<CashierCards.CashierCardInfo> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            if (item != null) {
                CashierCards.CashierCardInfo popup = new CashierCards.CashierCardInfo();
                popup.id = item.optString("id");
                popup.slot = item.optInt("popupType");
                popup.popupUrl = item.optString("popupUrl");
                popup.jumpType = item.optInt("jumpType");
                popup.jumpUrl = item.optString("jumpUrl");
                popup.landImageUrl = item.optString("landscapeImage");
                popup.portImageUrl = item.optString("portraitImage");
                popup.toastImageUrl = item.optString("toastImage");
                popup.delay = item.optLong("delayTime");
                popup.showDuration = item.optLong("dismissTime");
                popup.showRule = item.optInt("popFrequency");
                list.add(popup);
            }
        }
        return list;
    }
}
