/*
 * Frame callback that carries a name and an enabled flag from construction to
 * MainActivity.onSwitchAccount, which receives them with the activity and the frame time in
 * nanoseconds.
 */
package com.mirelor.ui.activity;

import android.view.Choreographer;

public final class MainActivityNamedFrameListener implements Choreographer.FrameCallback {
    public MainActivity activity;
    public boolean enabled;
    public String name;

    public MainActivityNamedFrameListener(MainActivity activity, String name, boolean enabled) {
        this.activity = activity;
        this.name = name;
        this.enabled = enabled;
    }

    @Override 
    public final void doFrame(long frameTimeNanos) {
        MainActivity.onSwitchAccount(activity, name, enabled, frameTimeNanos);
    }
}
