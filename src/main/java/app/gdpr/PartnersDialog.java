/*
 * Shows a dialog listing ad partner names from the aui_gdpr_partners layout; tapping a name opens
 * that partner's privacy policy through an ACTION_VIEW intent, a separate link opens the app's own
 * policy page, and OK closes the dialog. Like GdprFormDialog it cannot be cancelled by back or
 * outside touches, so OK is the way out. The partner list comes in through newInstance and sits in
 * a static field that is read both while the rows are built and later when a row is tapped.
 */
package app.gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.norlano.ui.R;
import com.google.ads.consent.AdProvider;

import java.util.List;

/**
 * Displays partners list; tapping an entry opens its privacy policy
 */
public class PartnersDialog extends DialogFragment {
    // Partners
    static List<AdProvider> partners;

    /**
     * Alike fragment builder
     */
    public static PartnersDialog newInstance(List<AdProvider> partnersList) {
        // Retain partners
        partners = partnersList;

        // Instantiate
        return new PartnersDialog();
    }

    /**
     * The partner rows are filled inside their own try, so if that part fails the dialog still
     * appears with its OK button and policy link, just without rows.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A failure outside the inner list block, such as inflating the layout, makes this method
        // return null instead of a dialog.
        try {
            // Retrieve activity
            final Activity activity = getActivity();

            // Inflater...
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflate view
            View view = inflater.inflate(R.layout.aui_gdpr_partners, (ViewGroup)activity.findViewById(R.id.layout_root), false);

            // OK button
            view.findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
                // Uses dismiss rather than dismissAllowingStateLoss, so it follows the fragment
                // manager's usual state-saving rules.
                @Override
                public void onClick(View view) {
                    // Remove dialog
                    PartnersDialog.this.dismiss();
                }
            });

            // Link to the app's privacy policy
            view.findViewById(R.id.privcacypolicy_norlano).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the fixed policy address in whichever app handles ACTION_VIEW for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.promo-apps.example/apps/privacy-policy/"));
                    startActivity(intent);
                }
            });

            // Instantiate list, if nothing failed yet
            try {
                // Names
                String[] names = new String[partners.size()];

                // Fill
                for (int i = 0; i < partners.size(); i++)
                    names[i] = partners.get(i).getName();

                // Adapter
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, R.layout.aui_gdpr_partners_listitem, names);

                // List view
                ListView listView = (ListView)view.findViewById(R.id.partners);

                // Set adapter
                listView.setAdapter(arrayAdapter);

                // Set listener
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                        // Rows were built from the same list in the same order, so position
                        // indexes it directly: tapping the third row, position 2, opens the URL of
                        // partners.get(2).
                        String url = partners.get(position).getPrivacyPolicyUrlString();

                        // The partner's policy string is parsed into a Uri and handed to any app
                        // that can view it.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                });
            } catch (Exception ex) {
            }

            // Instantiate builder
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Build / factor dialog
            builder.setView(view);

            // Retrieve dialog instance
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
