/*
 * Forwards each ValueAnimator update to MainActivity.onFadeAnimation, passing the animateIn flag
 * fixed at construction together with the activity and the animator.
 */
package com.mirelor.ui.activity;

import android.animation.ValueAnimator;

public final class MainActivityAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public MainActivity activity;
    public boolean animateIn;

    public MainActivityAnimationListener(boolean animateIn, MainActivity activity) {
        this.animateIn = animateIn;
        this.activity = activity;
    }

    @Override 
    public final void onAnimationUpdate(ValueAnimator animation) {
        MainActivity.onFadeAnimation(animateIn, activity, animation);
    }
}
