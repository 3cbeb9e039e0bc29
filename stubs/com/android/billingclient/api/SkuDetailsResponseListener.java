/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient:billing), a store service
 * that cannot be had here: only the members IabManager calls, under the names it calls them.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
