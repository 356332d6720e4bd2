/*
 * Receives profile change events from ProfileSource and forwards each event unchanged, with the
 * stored activity, to MainActivity.handleProfileUpdate.
 */
package com.mirelor.ui.activity;

import profile.ProfileSource;
import profile.ProfileEvent;

public final class MainActivityDataListener implements ProfileSource.ProfileChangeListener {
    public MainActivity activity;

    public MainActivityDataListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProfileChanged(ProfileEvent event) {
        MainActivity.handleProfileUpdate(activity, event);
    }
}
