/*
 * Click handler that passes the activity it was built for and the clicked view to
 * MainActivity.onMenuClick.
 */
package com.mirelor.ui.activity;

import android.view.View;

public final class MainActivityClickListener implements View.OnClickListener {
    public MainActivity activity;

    public MainActivityClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override 
    public final void onClick(View view) {
        MainActivity.onMenuClick(activity, view);
    }
}
