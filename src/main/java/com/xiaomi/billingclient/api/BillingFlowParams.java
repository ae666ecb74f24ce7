/*
 * Builder-filled parameter holder with getters only. newBuilder is the only way in, since
 * Builder's constructor is private. The Builder writes straight into one BillingFlowParams and
 * build hands back that same object, so setters called after build still change it, and repeated
 * builds return one instance.
 */
package com.xiaomi.billingclient.api;

/**
 * What launchBillingFlow buys: the SKU, the ids passed through to the order, and the webhook the
 * store notifies. The offer and subscription-replacement values are read by the native path but no
 * builder method sets them, so they stay unset.
 */
public final class BillingFlowParams {
    /**
     * No default; build does not check it, so a flow built without setSkuDetails carries null.
     */
    private SkuDetails skuDetails;
    private String webHookUrl;
    private String obfuscatedAccountId;
    private String obfuscatedProfileId;
    private String offerToken;
    private boolean offerPersonalized;
    private SubscriptionUpdateParams subscriptionUpdateParams;

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getWebHookUrl() {
        return webHookUrl;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public boolean isOfferPersonalized() {
        return offerPersonalized;
    }

    public SubscriptionUpdateParams getSubscriptionUpdateParams() {
        return subscriptionUpdateParams;
    }

    /**
     * Has only private fields and getters; an instance from its implicit constructor reports a
     * null token and mode 0.
     */
    public static final class SubscriptionUpdateParams {
        private String oldPurchaseToken;
        private int subscriptionReplacementMode;

        public String getOldPurchaseToken() {
            return oldPurchaseToken;
        }

        public int getSubscriptionReplacementMode() {
            return subscriptionReplacementMode;
        }
    }

    public static final class Builder {
        /**
         * Created once per Builder, so two builders never share a params object.
         */
        private final BillingFlowParams params = new BillingFlowParams();

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setWebHookUrl(String webHookUrl) {
            params.webHookUrl = webHookUrl;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            params.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        /**
         * Performs no validation and returns the shared instance rather than a copy.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
