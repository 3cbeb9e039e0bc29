package com.google.ads.consent;

/**
 * Stand-in for the Google consent SDK's ConsentStatus (the consent service can't be had here).
 */
public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
