/*
 * An ImageView that clips its drawing to a circle, a rounded rectangle or a single corner shape,
 * and can stroke a border along that outline. Attributes are read once in init, and a nonzero
 * overall radius is copied to all four corners. Setters change one value and invalidate.
 * onSizeChanged records the view size, and onDraw rebuilds the path from that size and the current
 * radii before clipping the canvas and letting the image draw.
 */
package com.mirelor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.mirelor.R
import com.mirelor.utils.ResourceHelper

import kotlin.math.min

class RoundedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    // 宽高
    private var viewWidth = 0f
    /**
     * Last size from onSizeChanged, in pixels; both stay 0 until the first size change, and the
     * path is built from them.
     */
    private var viewHeight = 0f

    // 描边颜色、宽度
    private var borderColor = -0x1
    /**
     * The border is drawn only when this is above 0.
     */
    private var borderWidth = 0

    // 内描边颜色、宽度
    private var innerBorderColor = -0x1
    private var innerBorderWidth = 0

    // 圆角
    private var cornerRadius = 0
    /**
     * Per-corner radii in pixels; a nonzero cornerRadius overwrites all four through
     * applyCornerRadius.
     */
    private var cornerTopLeftRadius = 0
    private var cornerTopRightRadius = 0
    private var cornerBottomLeftRadius = 0
    private var cornerBottomRightRadius = 0

    /**
     * isOval takes priority over isCornerOnly, and with both false a four-corner rounded rectangle
     * is drawn.
     */
    private var isCornerOnly = false
    private var isOval = false
    private var maskColor = 0

    private var paint: Paint
    private var path: Path

    init {
        paint = Paint()
        path = Path()

        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.RoundedImageView, 0, 0
        )
        // getIndex returns positions within R.styleable.RoundedImageView, so each numeric branch
        // is tied to that array's order. The current field value is the fallback for each read.
        val N = typedArray.indexCount
        for (i in 0 until N) {
            when (val attr = typedArray.getIndex(i)) {

                // border
                0 ->
                    borderColor = typedArray.getColor(attr, borderColor)

                1 ->
                    borderWidth = typedArray.getDimensionPixelSize(attr, borderWidth)

                // corner
                2 ->
                    cornerBottomLeftRadius = typedArray.getDimensionPixelSize(attr, cornerBottomLeftRadius)

                3 ->
                    cornerBottomRightRadius =
                        typedArray.getDimensionPixelSize(attr, cornerBottomRightRadius)

                4 ->
                    cornerRadius = typedArray.getDimensionPixelSize(attr, cornerRadius)

                5 ->
                    cornerTopLeftRadius = typedArray.getDimensionPixelSize(attr, cornerTopLeftRadius)

                6 ->
                    cornerTopRightRadius = typedArray.getDimensionPixelSize(attr, cornerTopRightRadius)

                // inner border
                7 ->
                    innerBorderColor = typedArray.getColor(attr, innerBorderColor)

                8 ->
                    innerBorderWidth = typedArray.getDimensionPixelSize(attr, innerBorderWidth)

                // circle
                9 ->
                    isOval = typedArray.getBoolean(attr, isOval)

                10 ->
                    isCornerOnly = typedArray.getBoolean(attr, isCornerOnly)

                11 ->
                    maskColor = typedArray.getColor(attr, maskColor)
                else -> {}
            }
        }
        // Applied after the loop, so an overall radius wins over per-corner attributes whatever
        // their order in XML.
        applyCornerRadius()
        // The TypedArray must be recycled once it is read and not used afterwards.
        typedArray.recycle()
        path = Path()
    }


    /**
     * Sets the shared paint to stroke with the given width and color; onDraw uses it only for the
     * outer border.
     */
    private fun configurePaint(width: Int, color: Int) {
        paint.strokeWidth = width.toFloat()
        paint.color = color
        paint.style = Paint.Style.STROKE
    }

    /**
     * Spreads a nonzero cornerRadius to every corner, so 12 gives 12 at each; a value of 0 leaves
     * the per-corner radii alone.
     */
    private fun applyCornerRadius() {
        if (cornerRadius != 0) {
            cornerBottomLeftRadius = cornerRadius
            cornerTopLeftRadius = cornerBottomLeftRadius
            cornerBottomRightRadius = cornerTopLeftRadius
            cornerTopRightRadius = cornerBottomRightRadius
        }
    }

    override fun onDraw(canvas: Canvas) {

        // The path is rebuilt on every draw, so size and radius changes take effect without extra
        // state.
        path.reset()
        if (isOval) {
            // The circle is centred in the view, with its radius one pixel inside the smaller
            // half: a 100 by 80 view gives centre (50, 40) and radius 39.
            path.addCircle(
                viewWidth / 2.0F, viewHeight / 2.0F,
                min(viewWidth / 2.0F - 1, viewHeight / 2.0F - 1), Path.Direction.CW
            )
        } else if (isCornerOnly) {
            // Only the first nonzero radius is used, checked in the order top-left, top-right,
            // bottom-left, bottom-right. Each branch builds its shape inside the r by r square at
            // the view's top-left origin, from a quarter arc of radius r closed by two straight
            // edges.
            if (cornerTopLeftRadius != 0) {
                path.moveTo(0f, cornerTopLeftRadius.toFloat())
                path.arcTo(
                    RectF(
                        0f, 0f,
                        cornerTopLeftRadius * 2.0F,
                        cornerTopLeftRadius * 2.0F
                    ), 180f, 90f
                )
                path.lineTo(0f, 0f)
                path.lineTo(0f, cornerTopLeftRadius.toFloat())
            } else if (cornerTopRightRadius != 0) {
                path.moveTo(0f, 0f)
                path.arcTo(
                    RectF(
                        -1.0F * cornerTopRightRadius, 0f,
                        cornerTopRightRadius.toFloat(),
                        cornerTopRightRadius * 2.0F
                    ), 270f, 90f
                )
                path.lineTo(cornerTopRightRadius.toFloat(), 0f)
                path.lineTo(0f, 0f)
            } else if (cornerBottomLeftRadius != 0) {
                path.moveTo(1.0F * cornerBottomLeftRadius, 1.0F * cornerBottomLeftRadius)
                path.arcTo(
                    RectF(
                        0f, -1.0F * cornerBottomLeftRadius,
                        cornerBottomLeftRadius * 2.0F,
                        cornerBottomLeftRadius.toFloat()
                    ), 90f, 90f
                )
                path.lineTo(0f, cornerBottomLeftRadius.toFloat())
                path.lineTo(
                    1.0F * cornerBottomLeftRadius,
                    1.0F * cornerBottomLeftRadius
                )
            } else if (cornerBottomRightRadius != 0) {
                path.moveTo(1.0F * cornerBottomRightRadius, 0f)
                path.arcTo(
                    RectF(
                        -1.0F * cornerBottomRightRadius, -1.0F * cornerBottomRightRadius,
                        cornerBottomRightRadius.toFloat(),
                        cornerBottomRightRadius.toFloat()
                    ), 0f, 90f
                )
                path.lineTo(
                    cornerBottomRightRadius.toFloat(),
                    cornerBottomRightRadius.toFloat()
                )
                path.lineTo(cornerBottomRightRadius.toFloat(), 0f)
            }
        } else {
            // Traced clockwise from the top edge, and each corner arc sits in a square of twice
            // its radius. For a 200 by 100 view with a top-right radius of 20, the top edge ends
            // at x 180. The arc in (160, 0, 200, 40) then sweeps from 270 to 360 degrees and ends
            // at (200, 20), where the right edge begins.
            path.moveTo(cornerTopLeftRadius.toFloat(), 0f)
            path.lineTo((viewWidth - cornerTopRightRadius).toFloat(), 0f)
            path.arcTo(
                RectF(
                    viewWidth - cornerTopRightRadius * 2,
                    0f, viewWidth, cornerTopRightRadius * 2.0F
                ), 270f, 90f
            )
            path.lineTo(viewWidth, viewHeight - cornerBottomRightRadius)
            path.arcTo(
                RectF(
                    viewWidth - cornerBottomRightRadius * 2,
                    viewHeight - cornerBottomRightRadius * 2, viewWidth, viewHeight
                ), 0f, 90f
            )
            path.lineTo(cornerBottomLeftRadius.toFloat(), viewHeight)
            path.arcTo(
                RectF(
                    0f, viewHeight - cornerBottomLeftRadius * 2,
                    cornerBottomLeftRadius * 2f,
                    viewHeight
                ), 90f, 90f
            )
            path.lineTo(0f, cornerTopLeftRadius.toFloat())
            path.arcTo(
                RectF(
                    0f, 0f,
                    cornerTopLeftRadius * 2.0F,
                    cornerTopLeftRadius * 2.0F
                ), 180f, 90f
            )
        }
        // Everything drawn after this point, the image and the border included, stays inside the
        // path.
        canvas.clipPath(path)
        super.onDraw(canvas)
        if (borderWidth > 0) {
            // The stroke is centred on the outline and its outer half is clipped away, so doubling
            // the width leaves borderWidth pixels visible: a width of 4 becomes an 8-pixel stroke
            // that shows 4 inside.
            configurePaint(borderWidth * 2, borderColor)
            canvas.drawPath(path, paint)
        }
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w.toFloat()
        viewHeight = h.toFloat()
    }


    fun setBorderColor(color: Int) {
        borderColor = color
        invalidate()
    }


    /**
     * XML attributes arrive in pixels, but setter values go through ResourceHelper.dpToPx and are
     * truncated to Int.
     */
    fun setBorderWidth(width: Int) {
        borderWidth = ResourceHelper.dpToPx(width).toInt()
        invalidate()
    }

    /**
     * Changes this corner only; a later nonzero setCornerRadius overwrites it.
     */
    fun setCornerBottomLeftRadius(width: Int) {
        cornerBottomLeftRadius =
            ResourceHelper.dpToPx(width).toInt()
        invalidate()
    }


    fun setCornerBottomRightRadius(width: Int) {
        cornerBottomRightRadius =
            ResourceHelper.dpToPx(width).toInt()
        invalidate()
    }


    /**
     * A nonzero value replaces all four corners, while 0 is stored but keeps the current
     * per-corner radii.
     */
    fun setCornerRadius(width: Int) {
        cornerRadius = ResourceHelper.dpToPx(width).toInt()
        applyCornerRadius()
        invalidate()
    }


    fun setCornerTopLeftRadius(width: Int) {
        cornerTopLeftRadius =
            ResourceHelper.dpToPx(width).toInt()
        invalidate()
    }


    fun setCornerTopRightRadius(width: Int) {
        cornerTopRightRadius =
            ResourceHelper.dpToPx(width).toInt()
        invalidate()
    }


    fun setInnerBorderColor(color: Int) {
        innerBorderColor = color
        invalidate()
    }


    fun setInnerBorderWidth(width: Int) {
        innerBorderWidth =
            ResourceHelper.dpToPx(width).toInt()
        invalidate()
    }


    fun setMaskColor(color: Int) {
        maskColor = color
        invalidate()
    }
}
