/*
 * Shows a non-cancelable dialog with an open button and an instructions button. Each tap is
 * reported to the host activity through ActionsInterface, and then the dialog dismisses itself. It
 * is built on the AppCompat dialog fragment, and the title resource id is passed through the
 * fragment arguments.
 */
package com.norlano.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

public class DialogInstall extends AppCompatDialogFragment {

    public interface ActionsInterface {
        void doOpenClick();
        void doInstructionsClick();
    }

	public static DialogInstall newInstance(int title) {
		DialogInstall frag = new DialogInstall();
		Bundle args = new Bundle();
		args.putInt("title", title);          
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Any exception while building, such as missing arguments or a view id absent from the
        // layout, makes the method return null instead of a dialog.
        try {
    		int title = getArguments().getInt("title");
    		Activity activity = getActivity();
    
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    		// With attachToRoot false, the looked-up root only supplies layout params for the
    		// inflated view.
    		View dialogView = inflater.inflate(R.layout.aui_install_view, activity.findViewById(R.id.layout_root), false);
    
            View buttonOpen = dialogView.findViewById(R.id.buttonOpen);
            buttonOpen.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActionsInterface)getActivity()).doOpenClick();
                    DialogInstall.this.dismissAllowingStateLoss();
    			}
    		});
            View buttonWelcome = dialogView.findViewById(R.id.buttonWelcome);
            buttonWelcome.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActionsInterface)getActivity()).doInstructionsClick();
                    DialogInstall.this.dismissAllowingStateLoss();
    			}
    		});
    
    		AlertDialog.Builder abuilder = new AlertDialog.Builder(getActivity());
    		abuilder.setView(dialogView);
    		abuilder.setTitle(title);
    
            Dialog dialog = abuilder.create();
    		// Back presses and outside taps are both disabled, so the user must press one of the
    		// two buttons.
    		setCancelable(false);
    		dialog.setCanceledOnTouchOutside(false);
    		return dialog;

        } catch (Exception e) {
            return null;
        }

	}
}
