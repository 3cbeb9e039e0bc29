package com.norlano.ui.gdpr;

/**
 * Inert consent manager: nothing is requested or shown.
 */
public class GDPRBaseManager {

    public void requestConsentInfoUpdate() {

    }

    public boolean isRequestLocationInEeaOrUnknown() {
        // Always false, so callers treat consent as not needed.
        return false;
    }

    public void showConsentForm() {

    }

    public void setConsentStatus(ConsentStatusMapped consentStatus) {

    }

    public ConsentStatusMapped getConsentStatus() {
        // Always returns null, not UNKNOWN, so callers must check for null.
        return null;
    }

    public interface GDPRActionsInterface {

        void onFailedToUpdateConsentInfo(String errorDescription);

        void onConsentInfoUpdated(ConsentStatusMapped pConsentStatusMapped);

        void onConsentForm(ConsentStatusMapped pConsentStatusMapped);
    }

    public enum ConsentStatusMapped {

        // Indicates that the user has not yet responded to the consent request.
        UNKNOWN,
        // Indicates that the user has provided consent.
        PERSONALIZED,
        // Indicates whether the user has been shown a personalized consent form and chosen not to
        // provide consent.
        NON_PERSONALIZED

    }
}
