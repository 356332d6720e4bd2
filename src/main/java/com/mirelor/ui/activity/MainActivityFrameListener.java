/*
 * Frame callback that hands the frame time in nanoseconds to MainActivity.updateProgress along
 * with the activity it was built for.
 */
package com.mirelor.ui.activity;

import android.view.Choreographer;

public final class MainActivityFrameListener implements Choreographer.FrameCallback {
    public MainActivity activity;

    public MainActivityFrameListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override 
    public final void doFrame(long frameTimeNanos) {
        MainActivity.updateProgress(activity, frameTimeNanos);
    }
}
