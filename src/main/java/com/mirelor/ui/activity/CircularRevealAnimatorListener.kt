/*
 * Animator listener for the keypad's circular reveal: it shows the dialer panel as a reveal
 * starts, and at the end it swaps the phone_dialer icon, hiding the panel after a collapse.
 */
package com.mirelor.ui.activity

import android.animation.Animator
import android.view.View
import com.mirelor.R
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.EmptyAnimatorListener
import kotlinx.android.synthetic.main.activity_phone_call.*

class CircularRevealAnimatorListener(
    private val visible: Boolean,
    val activity: KeypadActivity
) : EmptyAnimatorListener() {
    // Hiding waits until the end so the shrinking circle stays visible while it collapses.
    override fun onAnimationEnd(animation: Animator) {
        if (!visible) {
            activity.dialer.visibility = View.GONE
            activity.phone_dialer.setDrawable(ResourceHelper.getDrawable2(R.drawable.phone_dialer_digit))
        } else {
            activity.phone_dialer.setDrawable(ResourceHelper.getDrawable2(R.drawable.phone_dialer_up))
        }
    }

    override fun onAnimationStart(animation: Animator) {
        if (visible) {
            activity.dialer.visibility = View.VISIBLE
        }
    }
}
