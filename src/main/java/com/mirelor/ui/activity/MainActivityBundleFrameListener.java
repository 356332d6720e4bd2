/*
 * Choreographer frame callback that calls MainActivity.onDataLoaded with the activity, the
 * saved-state Bundle captured at construction and the frame time in nanoseconds.
 */
package com.mirelor.ui.activity;

import android.os.Bundle;
import android.view.Choreographer;

public final class MainActivityBundleFrameListener implements Choreographer.FrameCallback {
    public MainActivity activity;
    public Bundle savedState;

    public MainActivityBundleFrameListener(MainActivity activity, Bundle savedState) {
        this.activity = activity;
        this.savedState = savedState;
    }

    @Override 
    public final void doFrame(long frameTimeNanos) {
        MainActivity.onDataLoaded(activity, savedState, frameTimeNanos);
    }
}
