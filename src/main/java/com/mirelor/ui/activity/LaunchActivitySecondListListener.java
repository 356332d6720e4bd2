/*
 * Denied-permission callback for LaunchActivity: onResult casts the result to a List and passes it
 * to onListUpdated, so launch continues without those permissions.
 */
package com.mirelor.ui.activity;

import callback.ListCallback;

import java.util.List;

public final class LaunchActivitySecondListListener implements ListCallback {
    public LaunchActivity launchActivity;

    public LaunchActivitySecondListListener(LaunchActivity launchActivity) {
        this.launchActivity = launchActivity;
    }

    @Override
    public final void onResult(Object object) {

        LaunchActivity.onListUpdated(launchActivity, (List)object);
    }
}
