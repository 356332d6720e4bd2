/*
 * Click handler that passes the activity it was built for and the clicked view to
 * MainActivity.onAvatarClick.
 */
package com.mirelor.ui.activity;

import android.view.View;

public final class MainActivityOtherClickListener implements View.OnClickListener {
    public MainActivity activity;

    public MainActivityOtherClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override 
    public final void onClick(View view) {
        MainActivity.onAvatarClick(activity, view);
    }
}
