package com.mirelor.ui.activity;

import rx.ErrorConsumer;

public final class MainActivityStringListener implements ErrorConsumer {
    public MainActivity activity;

    public MainActivityStringListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object object) {

        MainActivity.showMessage(activity, (String)object);
    }
}
