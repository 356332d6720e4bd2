/*
 * Draws a 270-degree stroked arc that pulses in size and spins around the view's center.
 * onCreateAnimators builds two endlessly repeating 750 ms animators. Their update callbacks store
 * the current scale and rotation in fields and request a redraw, and draw reads those fields to
 * transform the canvas before stroking the arc. Both animators share one duration, so each pulse
 * lines up with one full turn.
 */
package com.mirelor.widget

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.wang.avi.Indicator
import com.mirelor.utils.ResourceHelper
import java.util.ArrayList

class ArcIndicator : Indicator() {
    private var scale = 1.0f
    private var rotation = 0f
    public override fun draw(canvas: Canvas?, paint: Paint?) {
        paint?.style = Paint.Style.STROKE
        paint?.strokeWidth = ResourceHelper.dpToPx(3f)
        val radiusX = (width / 2).toFloat()
        val radiusY = (height / 2).toFloat()
        // Translating to the center first makes the later scale and rotate pivot on the middle of
        // the view rather than on its top-left corner.
        canvas?.translate(radiusX, radiusY)
        canvas?.scale(scale, scale)
        canvas?.rotate(rotation)
        // In the centered coordinates the rect is inset 12 pixels on each side, which leaves room
        // for the stroke; for example, a width of 100 gives x from -38 to 38.
        val arcRect = RectF(-radiusX + 12, -radiusY + 12, radiusX - 12, radiusY - 12)
        // Canvas angles run clockwise from three o'clock, so sweeping 270 degrees from -45 leaves
        // the 90-degree gap from 225 to 315 at the top before rotation.
        canvas?.drawArc(arcRect, -45f, 270f, false,
                paint!!)
    }

    public override fun onCreateAnimators(): ArrayList<ValueAnimator> {
        val animatorSet = ArrayList<ValueAnimator>()
        // The scale dips to 0.6 and 0.5 and returns to 1.0, so each repeat starts and ends at full
        // size without a jump.
        val scaleAnim = ValueAnimator.ofFloat(1.0f, 0.6f, 0.5f, 1.0f)
        scaleAnim.duration = 750
        scaleAnim.repeatCount = ValueAnimator.INFINITE
        addUpdateListener(scaleAnim, ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator -> onScaleUpdate(animation) })
        // One cycle covers a full turn, and 360 degrees looks the same as 0, so the restart is
        // seamless.
        val rotationAnim = ValueAnimator.ofFloat(0.0f, 180.0f, 360.0f)
        rotationAnim.duration = 750
        rotationAnim.repeatCount = ValueAnimator.INFINITE
        addUpdateListener(rotationAnim, ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator -> onRotationUpdate(animation) })
        animatorSet.add(scaleAnim)
        animatorSet.add(rotationAnim)
        return animatorSet
    }

    private fun onScaleUpdate(animation: ValueAnimator) {
        scale = animation.animatedValue as Float
        postInvalidate()
    }

    private fun onRotationUpdate(animation: ValueAnimator) {
        rotation = animation.animatedValue as Float
        postInvalidate()
    }
}
