/*
 * Draws its text with a fixed size and color, centered vertically in the line. getSize and draw
 * both build a copy of the line's paint with these overrides, so the measured width matches what
 * is drawn.
 */
package com.mirelor.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.text.style.ReplacementSpan

class SizedColorSpan(size: Int, private val color: Int) : ReplacementSpan() {
    /**
     * Assigned directly to TextPaint.textSize, so size is in pixels.
     */
    private val textSize: Float = size.toFloat()
    private fun createTextPaint(drawPaint: Paint): TextPaint {
        val paint = TextPaint(drawPaint)
        paint.textSize = textSize
        paint.color = color
        return paint
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int,
                      paint: Paint) {
        val textPaint = createTextPaint(paint)
        val metrics = textPaint.fontMetricsInt
        // desY is the midpoint of the glyph box, halfway between baseline+ascent (ascent is
        // negative) and baseline+descent.
        val desY = (y + y + metrics.descent + metrics.ascent) / 2
        val ccontY = (top + bottom) / 2.0f
        // Shifts the baseline so the glyph midpoint lands on the line's midpoint; for example, y
        // 40, ascent -20 and descent 6 give desY 33, top 10 and bottom 50 give 30, and distY is
        // 37.
        val distY = y - (desY - ccontY)
        canvas.drawText(text.subSequence(start, end).toString(), x, distY, textPaint)
    }

    /**
     * fm is left untouched, so line height still comes from the surrounding text; the width is
     * truncated by toInt.
     */
    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val szText = text.subSequence(start, end).toString()
        val textPaint = createTextPaint(paint)
        return textPaint.measureText(szText).toInt()
    }
}
