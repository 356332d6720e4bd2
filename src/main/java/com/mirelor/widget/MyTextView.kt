package com.mirelor.widget

import android.content.Context
import android.util.AttributeSet
import com.coorchice.library.SuperTextView

/** The app's text view: a SuperTextView (solid, corners, stroke, state drawables, adjusters). */
open class MyTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SuperTextView(context, attrs) {
    fun enable() {
        isEnabled = true
    }

    fun disable() {
        isEnabled = false
    }
}
