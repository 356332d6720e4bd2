/*
 * Animator listener for the keypad's slide animation: the dialer panel becomes visible as a
 * slide-in starts. When a slide ends, the phone_dialer icon is swapped, and after a slide-out the
 * panel is left GONE.
 */
package com.mirelor.ui.activity

import android.animation.Animator
import android.view.View
import com.mirelor.R
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.EmptyAnimatorListener
import kotlinx.android.synthetic.main.activity_phone_call.*

class SlideAnimatorListener(private val visible: Boolean, val activity: KeypadActivity) :
    EmptyAnimatorListener() {
    override fun onAnimationEnd(animation: Animator) {
        if (!visible) {
            activity.dialer.visibility = View.GONE
            activity.phone_dialer.setDrawable(ResourceHelper.getDrawable2(R.drawable.phone_dialer_digit))
        } else {
            activity.phone_dialer.setDrawable(ResourceHelper.getDrawable2(R.drawable.phone_dialer_up))
        }
    }

    // Showing the panel at the start lets it be seen while it slides up.
    override fun onAnimationStart(animation: Animator) {
        if (visible) {
            activity.dialer.visibility = View.VISIBLE
        }
    }
}
