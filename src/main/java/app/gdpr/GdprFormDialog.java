/*
 * Builds a consent dialog from the aui_gdpr_form layout that the user cannot cancel or dismiss by
 * touching outside it, offering personalized ads, non-personalized ads, or a look at the ad
 * partners. A choice is converted through GdprManager.toMappedStatus and handed to the hosting
 * activity, cast to GDPRBaseManager.GDPRActionsInterface, after which the dialog removes itself.
 * The partner list arrives through newInstance and is kept in a static field, so whichever list
 * was passed most recently is the one the partners link shows.
 */
package app.gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.norlano.ui.R;
import com.norlano.ui.gdpr.GDPRBaseManager;
import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentStatus;

import java.util.List;

/**
 * Custom consent form, shown as a dialog fragment
 */
public class GdprFormDialog extends DialogFragment {
    // Partners
    static List<AdProvider> partners;

    /**
     * Creates the dialog fragment and keeps the partners list
     */
    public static GdprFormDialog newInstance(List<AdProvider> partnersList) {
        // Retain partners
        partners = partnersList;

        // Instantiate
        return new GdprFormDialog();
    }

    /**
     * The activity's layout_root only supplies layout parameters to the inflated view, since
     * attachToRoot is false; the view is then wrapped in an AlertDialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Any exception while inflating or wiring the views makes this method return null instead
        // of a dialog.
        try {
            // Retrieve activity
            final Activity activity = getActivity();

            // Retrieve inflater
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflate view
            View view = inflater.inflate(R.layout.aui_gdpr_form, (ViewGroup)activity.findViewById(R.id.layout_root), false);

            // Personalized ads button
            view.findViewById(R.id.buttonPersonalizedAds).setOnClickListener(new View.OnClickListener() {
                // The host activity must implement GDPRActionsInterface, or the cast throws
                // ClassCastException at click time; dismissAllowingStateLoss lets the dialog close
                // even after the activity has saved its state.
                @Override
                public void onClick(View view) {
                    // Trigger listener
                    ((GDPRBaseManager.GDPRActionsInterface)getActivity()).onConsentForm(GdprManager.toMappedStatus(ConsentStatus.PERSONALIZED));

                    // Remove dialog
                    GdprFormDialog.this.dismissAllowingStateLoss();
                }
            });

            // Non-Personalized ads button
            view.findViewById(R.id.buttonNonPersonalizedAds).setOnClickListener(new View.OnClickListener() {
                // Same flow as the personalized button, reporting NON_PERSONALIZED instead.
                @Override
                public void onClick(View view) {
                    // Trigger listener
                    ((GDPRBaseManager.GDPRActionsInterface)getActivity()).onConsentForm(GdprManager.toMappedStatus(ConsentStatus.NON_PERSONALIZED));

                    // Remove dialog
                    GdprFormDialog.this.dismissAllowingStateLoss();
                }
            });

            // Privacy policy
            view.findViewById(R.id.privacypolicy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a partner list the tap does nothing.
                    if (partners != null) {
                        // Exceptions while showing the partners dialog are caught here, for
                        // example when getActivity returns null because the fragment is detached,
                        // leaving the consent dialog open.
                        try {
                            // Create partners dialog
                            PartnersDialog.newInstance(partners).show(getActivity().getFragmentManager(), "dialog_partners");
                        } catch (Exception e) {
                        }
                    }
                }
            });

            // Instantiate builder
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Set content
            builder.setView(view);

            // Retrieve dialog
            Dialog dialog = builder.create();

            // Not cancelable
            setCancelable(false);

            // Not cancelable when clicking outside of view
            dialog.setCanceledOnTouchOutside(false);

            // Return dialog
            return dialog;
        } catch (Exception ex) {
            return null;
        }
    }
}
