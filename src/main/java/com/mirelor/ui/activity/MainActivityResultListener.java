/*
 * Listener that forwards each ProfileEvent from ProfileController, together with the stored
 * activity, to MainActivity.handleProfile.
 */
package com.mirelor.ui.activity;

import profile.ProfileController;
import profile.ProfileEvent;

public final class MainActivityResultListener implements ProfileController.ProfileEventListener {
    public MainActivity activity;

    public MainActivityResultListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProfileEvent(ProfileEvent event) {
        MainActivity.handleProfile(activity, event);
    }
}
