/*
 * Toggles the fragment's dialer card around a circular reveal: it is made visible at the start
 * when showing, and set to gone at the end when hiding.
 */
package com.mirelor.ui.fragment

import android.animation.Animator
import android.view.View
import androidx.cardview.widget.CardView
import com.mirelor.R
import com.mirelor.widget.EmptyAnimatorListener

internal class CircularRevealListener(
    private val show: Boolean,
    private val fragment: DialerFragment
) :
    EmptyAnimatorListener() {
    /**
     * Hiding waits for the end, so the shrinking circle stays visible while it plays.
     */
    override fun onAnimationEnd(animation: Animator) {
        if (!show) {
            fragment.requireView().findViewById<CardView>(R.id.dialer).visibility =
                View.GONE
        }
    }

    override fun onAnimationStart(animation: Animator) {
        if (show) {
            fragment.requireView().findViewById<CardView>(R.id.dialer).visibility =
                View.VISIBLE
        }
    }
}
