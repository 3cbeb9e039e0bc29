/*
 * Asks the user to rate, offering rate, maybe-later and never-show-again choices that are reported
 * to the host activity through ActionsInterface. Static fields hold a resume counter, a resume
 * cycle and a wait time shared by all instances. showDialogRate checks only whether the wait time
 * has passed, so the counter and cycle do not affect it. Choosing maybe later sets a new wait
 * time.
 */
package com.norlano.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

public class DialogRate extends DialogFragment {

    public interface ActionsInterface {
        void doRateClick();
        void doMaybeClick();
        void doNeverShowClick();
    }

	/**
	 * Process-wide values shared by every instance. incResumeCounter only increments the count,
	 * and setResumeCycle only replaces the cycle.
	 */
	static int mResumesCount = 0;
    static int mResumesCycle = 5;
    /**
     * Epoch milliseconds before which showDialogRate returns false. The starting value of 0 is
     * already in the past, so the first check returns true.
     */
    static long sWaitTime = 0;
    /**
     * Optional activity set by newInstance. It is not kept in the fragment arguments, so on a
     * re-created fragment it is null until onCreateDialog falls back to getActivity().
     */
    Activity mActivity = null;

    public static void incResumeCounter() {
        mResumesCount++;
    }

    public static DialogRate newInstance(int title) {
        return newInstance(title, null);
    }

    public static DialogRate newInstance(int title, Activity activity) {
        DialogRate frag = new DialogRate();
        frag.mActivity = activity;
        Bundle args = new Bundle();
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }
	
	public static void setResumeCycle(int resumeCycle) {
		mResumesCycle = resumeCycle;
	}
	
	public static boolean showDialogRate() {
		return waitTimeEnd();
    }

    public static boolean waitTimeEnd() {
        // The comparison is strict: with sWaitTime at T+60000, a check at exactly T+60000 still
        // returns false.
        return (System.currentTimeMillis() > sWaitTime);
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int title = getArguments().getInt("title");

		Activity activity = getActivity();

        // The activity given to newInstance is preferred for inflation, but the builder and the
        // click handlers still use getActivity().
        if (mActivity == null) {
            mActivity = activity;
        }

        LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View dialogView = inflater.inflate(R.layout.aui_rate_dialog, mActivity.findViewById(R.id.layout_root), false);

        LinearLayout linearLayoutRate = dialogView.findViewById(R.id.rate);
        linearLayoutRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                ((ActionsInterface)getActivity()).doRateClick();
				DialogRate.this.dismissAllowingStateLoss();
			}
		});

		AlertDialog.Builder abuilder = new AlertDialog.Builder(getActivity());
		abuilder.setView(dialogView);
		abuilder.setTitle(title);
        // The neutral and negative buttons are closed by AlertDialog itself, so unlike the rate
        // row they do not call dismissAllowingStateLoss.
        abuilder.setNeutralButton(R.string.maybe_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                // ask again after one minute
                sWaitTime = System.currentTimeMillis()+ 1000 * 60;
                ((ActionsInterface)getActivity()).doMaybeClick();
			}
		});
        abuilder.setNegativeButton(R.string.never_show_again, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((ActionsInterface)getActivity()).doNeverShowClick();
			}
		});

        Dialog dialog = abuilder.create();
		// Back presses and outside taps are disabled, so the user must pick one of the three
		// choices.
		setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}
	
}
