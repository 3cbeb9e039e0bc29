/*
 * Shows a blocking, non-cancelable loading dialog on a mostly opaque white background and records
 * when it has been dismissed. The title passed to newInstance is ignored, and no arguments are
 * stored. Both dismissAllowingStateLoss and the dialog's own dismissal set mDialogIsDismissed.
 */
package com.norlano.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

public class DialogInterstitialLoading extends AppCompatDialogFragment {

	public static DialogInterstitialLoading newInstance(int title) {
		DialogInterstitialLoading frag = new DialogInterstitialLoading();
		return frag;
	}

    /**
     * Starts false and nothing in this class changes it.
     */
    boolean mHandledAvoidLockProtection = false;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		try {
			Activity activity = getActivity();

			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View dialogView = inflater.inflate(R.layout.aui_interstitial_loading_view, activity.findViewById(R.id.layout_root), false);
			AlertDialog.Builder abuilder = new AlertDialog.Builder(getActivity());
			abuilder.setView(dialogView);

			Dialog dialog = abuilder.create();
			setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			// An alpha of 230 out of 255 makes the white background about 90% opaque.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(230, 255, 255, 255)));

			return dialog;
		} catch (Exception e) {
			// Any failure while building returns null rather than a dialog.
			return null;
		}
	}
	
	boolean mDialogIsDismissed = false;

	@Override
	public void dismissAllowingStateLoss() {
		super.dismissAllowingStateLoss();
		// Set after the super call returns, so the flag turns true once dismissal has been
		// requested.
		mDialogIsDismissed = true;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		mDialogIsDismissed = true;
	}

    @Override
    public void onResume() {
        super.onResume();
    }
	
	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}
}
