/*
 * Dialog button handler that forwards the dialog and the button index to
 * MainActivity.ProfileCheckAction.confirm together with the activity stored at construction.
 */
package com.mirelor.ui.activity;

import android.content.DialogInterface;

public final class MainActivityPositiveDialogListener implements DialogInterface.OnClickListener {

    public MainActivity activity;

    public MainActivityPositiveDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override 
	public final void onClick(DialogInterface dialog, int which) {
        MainActivity.ProfileCheckAction.confirm(activity, dialog, which);
    }
}
