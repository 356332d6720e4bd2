/*
 * Draws an image span vertically centred in its line and shapes the line's font metrics around the
 * image. draw places the drawable, and getSize sets the width and line height. Both log any
 * exception instead of throwing it.
 */
package com.mirelor.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import logging.Logger

/**  ImageSpan that centers the image regardless of the alignment style.    */
class CenteredImageSpan(drawable: Drawable) : ImageSpan(
    drawable
) {
    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint,
    ) {
        try {
            val drawable = drawable
            val translateX = x
            // Offsets by half the free height, taking bounds.bottom as the image height: top 0,
            // bottom 60 and bounds.bottom 40 give 10, so the image spans 10 to 50.
            val translateY =
                (top.toFloat() + (bottom - top - drawable.bounds.bottom).toFloat() / 2.toDouble()
                    .toFloat())
            canvas.save()
            canvas.translate(translateX, translateY)
            drawable.draw(canvas)
            canvas.restore()
        } catch (e: Exception) {
            Logger.e(e)
        }
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fmi: Paint.FontMetricsInt?,
    ): Int {
        try {
            val drawable = drawable
            val rect = drawable.bounds
            if (fmi != null) {
                val fmPaint = paint.fontMetricsInt
                val fontHeight = fmPaint.bottom - fmPaint.top
                val drHeight = rect.bottom - rect.top
                // Integer maths: an image of 40 and a font of 20 give ascent -25 and descent 15, a
                // 40-pixel line lifted 5 above the baseline.
                val centerY = drHeight / 2 - fontHeight / 4
                fmi.ascent = -drHeight / 2 - fontHeight / 4
                fmi.bottom = centerY
                fmi.descent = centerY
                fmi.top = fmi.ascent
            }
            return rect.right
        } catch (e: Exception) {
            Logger.e(e)
        }
        return 20
    }
}
