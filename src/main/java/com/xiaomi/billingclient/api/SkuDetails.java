/*
 * Mutable product record with nested offer types, filled through setters. Of its own fields only
 * sku and type have getters, and the nested classes have setters only. Prices appear three ways:
 * display strings (price, originalPrice), micro amounts as Strings at the top level, and micro
 * amounts as long in OneTimePurchaseOfferDetails and PricingPhase. Offers come in two shapes: one
 * OneTimePurchaseOfferDetails, or a list of SubscriptionOfferDetails whose PricingPhases wraps a
 * list of PricingPhase.
 */
package com.xiaomi.billingclient.api;

import java.util.List;

/**
 * One product as the store lists it; filled by JsonParser.parseSkuDetails.
 */
public class SkuDetails {
    private String title;
    private String sku;
    private String price;
    private String type;
    private String iconUrl;
    private String description;
    /**
     * Kept beside priceCurrencyCode as a separate free-form String; nothing here relates the two.
     */
    private String priceRegion;
    private String originalPrice;
    /**
     * Micro amounts at this level are Strings, unlike the long amounts in the nested classes, so
     * arithmetic needs a parse first.
     */
    private String originalPriceAmountMicros;
    private String priceAmountMicros;
    private String priceCurrencyCode;
    /**
     * Null until set; an instance may hold this and subscriptionOfferDetails at once, since no
     * setter clears the other.
     */
    private OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    /**
     * Stored as the caller's list, not a copy.
     */
    private List<SubscriptionOfferDetails> subscriptionOfferDetails;

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPriceRegion(String priceRegion) {
        this.priceRegion = priceRegion;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setOriginalPriceAmountMicros(String originalPriceAmountMicros) {
        this.originalPriceAmountMicros = originalPriceAmountMicros;
    }

    public void setPriceAmountMicros(String priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setOneTimePurchaseOfferDetails(OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails) {
        this.oneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
    }

    /**
     * Replaces any earlier list outright; there is no method to add a single offer.
     */
    public void setSubscriptionOfferDetails(List<SubscriptionOfferDetails> subscriptionOfferDetails) {
        this.subscriptionOfferDetails = subscriptionOfferDetails;
    }

    /**
     * Setters only; its price amount is a long, so an unset amount reads as 0, the same as a zero
     * price.
     */
    public static class OneTimePurchaseOfferDetails {
        private String offerIdToken;
        private String formattedPrice;
        private long priceAmountMicros;
        private String priceCurrencyCode;

        public void setOfferIdToken(String offerIdToken) {
            this.offerIdToken = offerIdToken;
        }

        public void setFormattedPrice(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public void setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public void setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
        }
    }

    /**
     * One subscription offer; pricingPhases is a wrapper object, not the phase list itself, so it
     * needs its own PricingPhases instance.
     */
    public static class SubscriptionOfferDetails {
        private String offerId;
        private String offerToken;
        private String basePlanId;
        private PricingPhases pricingPhases;
        /**
         * Tags kept as the caller's list; null when never set.
         */
        private List<String> offerTags;

        public void setOfferId(String offerId) {
            this.offerId = offerId;
        }

        public void setOfferToken(String offerToken) {
            this.offerToken = offerToken;
        }

        public void setBasePlanId(String basePlanId) {
            this.basePlanId = basePlanId;
        }

        public void setPricingPhases(PricingPhases pricingPhases) {
            this.pricingPhases = pricingPhases;
        }

        public void setOfferTags(List<String> offerTags) {
            this.offerTags = offerTags;
        }
    }

    /**
     * Single-field wrapper around the phase list.
     */
    public static class PricingPhases {
        private List<PricingPhase> pricingPhaseList;

        public void setPricingPhaseList(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }
    }

    /**
     * One price phase of a subscription offer; ints default to 0 and Strings to null until set.
     */
    public static class PricingPhase {
        private String billingPeriod;
        private int billingCycleCount;
        private String formattedPrice;
        /**
         * Raw int stored as given, with no check against a set of allowed modes.
         */
        private int recurrenceMode;
        private long priceAmountMicros;
        private String priceCurrencyCode;

        public void setBillingPeriod(String billingPeriod) {
            this.billingPeriod = billingPeriod;
        }

        public void setBillingCycleCount(int billingCycleCount) {
            this.billingCycleCount = billingCycleCount;
        }

        public void setFormattedPrice(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public void setRecurrenceMode(int recurrenceMode) {
            this.recurrenceMode = recurrenceMode;
        }

        public void setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public void setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
        }
    }
}
