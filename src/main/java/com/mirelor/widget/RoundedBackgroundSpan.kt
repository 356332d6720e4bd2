/*
 * Draws its text range over a rounded rectangle in one color, with the text in a second color. The
 * paint's original color is restored afterward. Both colors are resolved once from resource ids at
 * construction.
 */
package com.mirelor.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import com.mirelor.utils.ResourceHelper

class RoundedBackgroundSpan(backgroundColorId: Int, textColorId: Int) : ReplacementSpan() {

    private val backgroundColor = ResourceHelper.getColor(backgroundColorId)
    private val textColor = ResourceHelper.getColor(textColorId)

    override fun draw(
        canvas: Canvas, text: CharSequence ,
        start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        //规定width和height来设置背景的宽度和高度
        //以规定宽度进行绘制
        val originColor = paint.color
        val width = paint.measureText(text, start, end).toInt()
        val roundRadius = ResourceHelper.getDimensionPixelSize(2131165203).toFloat()
        paint.color = backgroundColor
        // The box is the text width plus one corner radius on each side, and the text starts one
        // radius in.
        canvas.drawRoundRect(
            RectF(x, top.toFloat(), x + width + roundRadius * 2, bottom.toFloat()),
            roundRadius,
            roundRadius,
            paint
        )
        paint.color = textColor
        canvas.drawText(text, start, end, x + roundRadius, y.toFloat(), paint)
        paint.color = originColor
    }

    override fun getSize(
        paint: Paint, text: CharSequence, start: Int,
        end: Int, fm: Paint.FontMetricsInt?
    ): Int {
        //文字宽度
        val width = paint.measureText(text, start, end)
        //整个背景宽度
        val size_20 = ResourceHelper.getDimensionPixelSize(2131165218)
        // The reserved width is the text width plus a fixed dimension; fm is left untouched, so
        // line metrics do not change.
        return (width + size_20).toInt()
    }
}
