/*
 * Frame callback that hands the frame time in nanoseconds to MainActivity.onBalanceUpdate together
 * with the stored activity.
 */
package com.mirelor.ui.activity;

import android.view.Choreographer;

public final class MainActivityTimedFrameListener implements Choreographer.FrameCallback {
    public MainActivity activity;

    public MainActivityTimedFrameListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override 
    public final void doFrame(long frameTimeNanos) {
        MainActivity.onBalanceUpdate(activity, frameTimeNanos);
    }
}
