package com.norlano.ui.billing;

/**
 * What a billing manager reports to its host: a purchase done or refused, and the stored purchase
 * records or prices brought up to date.
 */
public interface IabListener {

    enum ResponseCode {
        GENERAL_ERROR,
        USER_CANCELED,
        PENDING,
        BILLING_SERVICE_NOT_READY
    }

    void onIabPurchaseOk(String sku);

    void onIabPurchaseNotOK(ResponseCode responseCode);

    void onIabPreferencesUpdated();
}
