/*
 * Click handler that passes the activity it was built for and the clicked view to
 * MainActivity.handleViewClick.
 */
package com.mirelor.ui.activity;

import android.view.View;

public final class MainActivityThirdClickListener implements View.OnClickListener {
    public MainActivity activity;

    public MainActivityThirdClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override 
    public final void onClick(View view) {
        MainActivity.handleViewClick(activity, view);
    }
}
