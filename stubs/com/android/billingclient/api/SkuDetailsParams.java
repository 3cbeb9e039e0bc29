/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient:billing), a store service
 * that cannot be had here: only the members IabManager calls, under the names it calls them.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Stands in for SkuDetailsParams: the product ids asked for and their type. */
public final class SkuDetailsParams {

    private List<String> skusList = new ArrayList<>();
    private String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public static final class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
