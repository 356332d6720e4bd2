/*
 * Granted-permission callback for LaunchActivity: onResult casts the result to a List and passes
 * it to onListReady, which starts the presenter's timer.
 */
package com.mirelor.ui.activity;

import callback.ListCallback;

import java.util.List;

public final class LaunchActivityListListener implements ListCallback {
    public LaunchActivity launchActivity;

    public LaunchActivityListListener(LaunchActivity launchActivity) {
        this.launchActivity = launchActivity;
    }

    @Override
    public final void onResult(Object object) {

        LaunchActivity.onListReady(launchActivity, (List)object);
    }
}
