/*
 * Shows a non-cancelable purchase prompt with a buy row showing a price and a later row. The host
 * activity must implement ActionsInterface; each tap calls into it and then dismisses the dialog.
 * The title resource and price text travel in the fragment arguments, so they are read back
 * whenever the dialog is built.
 */
package com.norlano.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class DialogIabUnlock extends DialogFragment {

    /**
     * Contract for the host activity. The click handlers cast getActivity() to this type, so a
     * host that does not implement it throws ClassCastException when a row is tapped.
     */
    public interface ActionsInterface {
        void doBuyClick();
        void doMaybeBuyLaterClick();
    }

	/**
	 * title is a string resource id passed to AlertDialog.Builder.setTitle; price is shown
	 * unchanged as the text of the buy row.
	 */
	public static DialogIabUnlock newInstance(int title, String price) {
		DialogIabUnlock frag = new DialogIabUnlock();
		Bundle args = new Bundle();
		args.putInt("title", title);         
		args.putString("price", price);         
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int title = getArguments().getInt("title");
		String price = getArguments().getString("price");
		
		Activity activity = getActivity();

        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// attachToRoot is false, so the looked-up root only supplies layout params and the view is
		// not added to it.
		View dialogView = inflater.inflate(R.layout.aui_iabunlock_dialog, activity.findViewById(R.id.layout_root), false);

        LinearLayout linearLayoutBuy = dialogView.findViewById(R.id.linearLayoutBuy);
        linearLayoutBuy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                ((ActionsInterface)getActivity()).doBuyClick();
				// dismissAllowingStateLoss lets the tap close the dialog even after the activity's
				// state has been saved.
				DialogIabUnlock.this.dismissAllowingStateLoss();
			}
		});
        LinearLayout linearLayoutMaybe = dialogView.findViewById(R.id.linearLayoutMaybe);
        linearLayoutMaybe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                ((ActionsInterface)getActivity()).doMaybeBuyLaterClick();
				DialogIabUnlock.this.dismissAllowingStateLoss();
			}
		});

        TextView buyText = dialogView.findViewById(R.id.textViewBuy);
        buyText.setText(price);

		AlertDialog.Builder abuilder = new AlertDialog.Builder(getActivity());
		abuilder.setView(dialogView);
		abuilder.setTitle(title);

        Dialog dialog = abuilder.create();
		// The fragment flag blocks Back and the dialog flag blocks outside taps, so the user has
		// to choose one of the two rows.
		setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
