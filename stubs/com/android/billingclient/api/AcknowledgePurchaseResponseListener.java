/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient:billing), a store service
 * that cannot be had here: only the members IabManager calls, under the names it calls them.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
