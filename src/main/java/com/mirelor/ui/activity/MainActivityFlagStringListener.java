/*
 * RxJava Consumer that casts each emitted item to String and passes it, with the flag fixed at
 * construction, to MainActivity.showLoginResult; a non-String item fails the cast.
 */
package com.mirelor.ui.activity;

import io.reactivex.functions.Consumer;

public final class MainActivityFlagStringListener implements Consumer {

    public MainActivity activity;
    public boolean flag;

    public MainActivityFlagStringListener(MainActivity activity, boolean flag) {
        this.flag = flag;
        this.activity = activity;
    }

    @Override
    public final void accept(Object object) {

        MainActivity.showLoginResult(activity, flag, (String)object);
    }
}
