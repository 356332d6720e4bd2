package com.mirelor.utils

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.mirelor.widget.GuideView

/** Makes the guides' tip texts and GuideView builders. */
object GuideBuilder {
    /** A white tip text, aligned by gravity. */
    @JvmStatic
    fun createTipView(context: Context?, text: String, gravity: Int): View {
        val tip = TextView(context)
        tip.text = text
        tip.gravity = gravity
        tip.setTextColor(Color.WHITE)
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        return tip
    }

    @JvmStatic
    fun createGuideText(context: Context?, text: String, gravity: Int): View = createTipView(context, text, gravity)

    /** A builder of a guide that highlights target and shows tip beside it. */
    @JvmStatic
    fun createBuilder(context: Context?, target: View, tip: View): GuideView.Builder =
        GuideView.Builder(context ?: target.context, target, tip)

    @JvmStatic
    fun createGuideBuilder(context: Context?, target: View, tip: View) = createBuilder(context, target, tip)

    @JvmStatic
    fun builder(context: Context?, target: View, tip: View) = createBuilder(context, target, tip)
}
