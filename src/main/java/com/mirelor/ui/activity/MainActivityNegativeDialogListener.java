/*
 * Dialog button handler that forwards the dialog and the button index to
 * MainActivity.ProfileCheckAction.dismiss together with the activity stored at construction.
 */
package com.mirelor.ui.activity;

import android.content.DialogInterface;

public final class MainActivityNegativeDialogListener implements DialogInterface.OnClickListener {
    public MainActivity activity;

    public MainActivityNegativeDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override 
	public final void onClick(DialogInterface dialog, int which) {
        MainActivity.ProfileCheckAction.dismiss(activity, dialog, which);
    }
}
