/*
 * When ProfileController reports a balance request, calls MainActivity.refreshBalance with the
 * stored activity and passes no other data.
 */
package com.mirelor.ui.activity;

import profile.ProfileController;

public final class MainActivityVoidListener implements ProfileController.BalanceListener {
    public MainActivity activity;

    public MainActivityVoidListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBalanceRequested() {
        MainActivity.refreshBalance(activity);
    }
}
