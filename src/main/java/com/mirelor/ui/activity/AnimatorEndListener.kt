/*
 * Drives the keypad's show or hide animation and switches view visibility at its edges. When
 * showing, the keypad and its hide button appear at the start so the fade-in can be seen, and any
 * dialed digits take over the number line. When hiding, those views are removed only at the end,
 * and the saved number text from the activity is put back.
 */
package com.mirelor.ui.activity

import android.animation.Animator
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.EmptyAnimatorListener
import com.mirelor.widget.MyRecyclerView

class AnimatorEndListener(private val show:Boolean, private val activity: InCallActivity) : EmptyAnimatorListener() {

    /**
     * While hiding, the views stay visible until the fade-out completes. The second number line
     * comes back only if it has text and digit entry had hidden it.
     */
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        if (!show) {
            activity.findViewById<SuperTextView>(R.id.hide_keyPad).visibility = View.GONE
            activity.findViewById<MyRecyclerView>(R.id.keypad_layout).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tellNumber).text = activity.tellNumberText
            if (!TextUtils.isEmpty(activity.findViewById<TextView>(R.id.tellNumber2).text.toString()) && activity.findViewById<TextView>(R.id.tellNumber2).visibility == View.GONE) {
                activity.findViewById<TextView>(R.id.tellNumber2).visibility = View.VISIBLE
            }
        }
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        if (show) {
            activity.findViewById<SuperTextView>(R.id.hide_keyPad).visibility = View.VISIBLE
            activity.findViewById<MyRecyclerView>(R.id.keypad_layout).visibility = View.VISIBLE
            // If nothing has been dialed yet, both number lines keep their current content.
            if (!StringUtils.isEmpty(activity.dialedNumber)) {
                activity.findViewById<TextView>(R.id.tellNumber).text = activity.dialedNumber
                activity.findViewById<TextView>(R.id.tellNumber2).visibility = View.GONE
            }
        }
    }

}
