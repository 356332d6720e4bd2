/*
 * RxJava Consumer that casts each emitted item to String and passes it to MainActivity.showMessage
 * with the stored activity.
 */
package com.mirelor.ui.activity;

import io.reactivex.functions.Consumer;

public final class MainActivityStringListener implements Consumer {
    public MainActivity activity;

    public MainActivityStringListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object object) {

        MainActivity.showMessage(activity, (String)object);
    }
}
