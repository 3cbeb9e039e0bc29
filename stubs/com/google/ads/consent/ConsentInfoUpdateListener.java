package com.google.ads.consent;

/**
 * Stand-in for the Google consent SDK's ConsentInfoUpdateListener.
 */
public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
