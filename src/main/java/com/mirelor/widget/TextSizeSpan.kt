/*
 * Draws its text at a fixed size and otherwise uses the line's paint. getSize measures with that
 * size and copies its font metrics into fm, so the line is laid out tall enough for the larger
 * text. draw then places the glyphs using the tight text bounds measured by ScreenUtils.
 */
package com.mirelor.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.text.style.ReplacementSpan
import com.mirelor.utils.ScreenUtils

class TextSizeSpan(private val textSize: Int) : ReplacementSpan() {
    private fun createTextPaint(paint: Paint): TextPaint {
        val textPaint = TextPaint(paint)
        // The size is in pixels, because TextPaint.textSize takes pixels.
        textPaint.textSize = textSize.toFloat()
        return textPaint
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int,
                      paint: Paint) {
        val textPaint = createTextPaint(paint)
        val textRect = Rect()
        // Only the spanned characters are measured, so the bounds match the glyphs actually drawn.
        ScreenUtils.measureTextBounds(text.toString().substring(start, end), textPaint, textRect)
        // Bounds top is negative, so dy equals -top. For example, top -30 and bottom 8 give height
        // 38 and dy 30. The baseline does not use y: the glyphs hang from the top of their line.
        val dy = (textRect.height() - textRect.bottom).toFloat()
        // The start and end overload draws only the spanned range of the full string.
        canvas.drawText(text.toString(), start, end, x, top + dy, textPaint)
    }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val textPaint = createTextPaint(paint)
        val width = textPaint.measureText(text, start, end).toInt()
        val fontMetrics: Paint.FontMetrics = textPaint.getFontMetrics()
        // fm is null when only the width is requested; values are truncated toward zero, so an
        // ascent of -27.8 becomes -27.
        if (fm != null) {
            fm.ascent = fontMetrics.ascent.toInt()
            fm.bottom = fontMetrics.bottom.toInt()
            fm.descent = fontMetrics.descent.toInt()
            fm.leading = fontMetrics.leading.toInt()
            fm.top = fontMetrics.top.toInt()
        }
        return width
    }
}
