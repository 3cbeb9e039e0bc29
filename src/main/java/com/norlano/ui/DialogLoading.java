/*
 * Shows a non-cancelable loading dialog inflated from a fixed layout, with no title or buttons.
 * The title passed to newInstance is not stored.
 */
package com.norlano.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

public class DialogLoading extends AppCompatDialogFragment {

	public static DialogLoading newInstance(int title) {
		DialogLoading frag = new DialogLoading();
		return frag;
	}

    /**
     * Both flags start false, and nothing in this class changes them.
     */
    boolean mHandledAvoidLockProtection = false;
    boolean mDialogIsDismissed = false;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// If building fails for any reason, null is returned instead of a dialog.
		try {

			Activity activity = getActivity();

			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View dialogView = inflater.inflate(R.layout.aui_loading_view, activity.findViewById(R.id.layout_root), false);

			AlertDialog.Builder abuilder = new AlertDialog.Builder(getActivity());
			abuilder.setView(dialogView);
	
			Dialog dialog = abuilder.create();
			// Back presses and outside taps are both ignored, so the dialog closes only when code
			// dismisses it.
			setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
	
			return dialog;
		} catch (Exception e) {
			return null;
		}
	}
	
}
