/*
 * Adapts the consent SDK's ConsentInformation singleton to the GDPRBaseManager contract,
 * translating between the SDK's ConsentStatus and ConsentStatusMapped in both directions. Each
 * query and update looks up ConsentInformation for the stored context, and the outcome of the
 * asynchronous info update is forwarded to the actions listener given at construction.
 * showConsentForm needs the context to be an Activity, because it casts it to get the fragment
 * manager for GdprFormDialog; the form's buttons report to that activity, not back through this
 * manager.
 */
package app.gdpr;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;

import com.norlano.ui.gdpr.GDPRBaseManager;
import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.util.List;

/**
 * GDPR handling, based on the Google consent SDK
 */

public class GdprManager extends GDPRBaseManager {
    // Publisher ids
    String[] publisherIds = new String[]{"pub-0000000000000000"};

    // Context
    Context context;

    // Action listener
    GDPRActionsInterface actionsListener;

    // Dialog
    DialogFragment consentDialog;

    /**
     * Instantiates GDPR Manager with current Context and implemented ActionsInterface
     * @param context
     * @param actionsListener
     */
    public GdprManager(Context context, GDPRActionsInterface actionsListener) {
        // The listener receives only info-update results; the context is reused for every
        // ConsentInformation lookup.
        this.actionsListener = actionsListener;
        this.context = context;
    }

    /**
     * Maps consentstatus
     */
    public static ConsentStatusMapped toMappedStatus(ConsentStatus status) {
        // Switching on an enum dereferences it, so a null status throws NullPointerException here.
        switch (status) {
            case UNKNOWN:
                return ConsentStatusMapped.UNKNOWN;
            case PERSONALIZED:
                return ConsentStatusMapped.PERSONALIZED;
            case NON_PERSONALIZED:
                return ConsentStatusMapped.NON_PERSONALIZED;
        }
        // Reached only for a ConsentStatus value not listed above.
        return ConsentStatusMapped.UNKNOWN;
    }

    /**
     * Converts mapped consent status to consentstatus
     */
    public static ConsentStatus toConsentStatus(ConsentStatusMapped status) {
        // Inverse of toMappedStatus, so a value survives a round trip: PERSONALIZED maps to
        // PERSONALIZED and back to PERSONALIZED.
        switch (status) {
            case UNKNOWN:
                return ConsentStatus.UNKNOWN;
            case PERSONALIZED:
                return ConsentStatus.PERSONALIZED;
            case NON_PERSONALIZED:
                return ConsentStatus.NON_PERSONALIZED;
        }
        return ConsentStatus.UNKNOWN;
    }

    @Override
    public ConsentStatusMapped getConsentStatus() {
        // The status is read from the SDK on every call and never cached in this class.
        return toMappedStatus(ConsentInformation.getInstance(context).getConsentStatus());
    }

    @Override
    public boolean isRequestLocationInEeaOrUnknown() {
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }

    /**
     * The request returns at once; the SDK later calls exactly one of the two callbacks below,
     * each of which forwards to actionsListener.
     */
    @Override
    public void requestConsentInfoUpdate() {
        // Update information
        ConsentInformation.getInstance(context).requestConsentInfoUpdate(this.publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Providers are fetched but not processed
                List<AdProvider> partners = ConsentInformation.getInstance(context).getAdProviders();
                for (AdProvider partner : partners) {
                }

                // Trigger listener
                GdprManager.this.actionsListener.onConsentInfoUpdated(toMappedStatus(consentStatus));
            }

            // The SDK's error text is passed to the listener unchanged.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // Trigger listener
                GdprManager.this.actionsListener.onFailedToUpdateConsentInfo(errorDescription);
            }
        });
    }

    /**
     * The mapped status is converted back and stored by the SDK, which getConsentStatus then
     * reads.
     */
    @Override
    public void setConsentStatus(ConsentStatusMapped status) {
        // Set consent status
        ConsentInformation.getInstance(context).setConsentStatus(toConsentStatus(status));
    }

    @Override
    public void showConsentForm() {
        // Any exception, including ClassCastException when the context is not an Activity, is
        // caught here, and then no form is shown.
        try {
            // Create dialog fragment
            consentDialog = GdprFormDialog.newInstance(ConsentInformation.getInstance(context).getAdProviders());

            // Show dialog
            consentDialog.show(((Activity)context).getFragmentManager(), "dialog_gdpr");
        } catch (Exception ex) {
        }
    }
}
