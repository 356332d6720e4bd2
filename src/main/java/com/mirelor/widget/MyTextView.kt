package com.mirelor.widget

import android.content.Context
import android.util.AttributeSet
import com.coorchice.library.SuperTextView

/** The app's text view: a SuperTextView (solid, corners, stroke, state drawables, adjusters). */
open class MyTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SuperTextView(context, attrs) {

    /** As a button: its word, and whether it can be pressed. */
    var buttonText: CharSequence
        get() = text
        set(value) { text = value }

    fun enable() { isEnabled = true }

    fun disable() { isEnabled = false }
}
