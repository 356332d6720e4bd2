/*
 * Frame callback that calls MainActivity.launchIntent with the stored activity, the Intent
 * captured at construction and the frame time, so the call happens on the frame the callback is
 * posted to.
 */
package com.mirelor.ui.activity;

import android.content.Intent;
import android.view.Choreographer;

public final class MainActivityIntentFrameListener implements Choreographer.FrameCallback {
    public MainActivity activity;
    public Intent intent;

    public MainActivityIntentFrameListener(MainActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override 
    public final void doFrame(long frameTimeNanos) {
        MainActivity.launchIntent(activity, intent, frameTimeNanos);
    }
}
