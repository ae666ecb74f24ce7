/*
 * Holds the SKU ids and the SKU type for a details query. A Builder collects them and build()
 * hands them to a new instance, which offers only getters. Neither setter checks its argument, so
 * a value never set stays null. The list reference is passed on as is, so later changes to that
 * list show through getSkuList.
 */
package com.xiaomi.billingclient.api;

import java.util.List;

/**
 * The SKU ids and their type ({@link BillingClient.SkuType}) for querySkuDetailsAsync.
 */
public final class SkuDetailsParams {
    private List<String> skuList;
    private String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSkuType() {
        return skuType;
    }

    public List<String> getSkuList() {
        return skuList;
    }

    public static final class Builder {
        private List<String> skuList;
        private String skuType;

        private Builder() {
        }

        public Builder setSkusList(List<String> skuList) {
            this.skuList = skuList;
            return this;
        }

        public Builder setType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        /**
         * Each call makes a fresh instance from the builder's current fields, so one builder can
         * produce several params objects.
         */
        public SkuDetailsParams build() {
            SkuDetailsParams params = new SkuDetailsParams();
            params.skuList = skuList;
            params.skuType = skuType;
            return params;
        }
    }
}
