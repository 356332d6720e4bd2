/*
 * An image view that clips its drawing to a rounded rectangle before AppCompatImageView draws the
 * image. Each corner uses its own radius when that value is non-zero and falls back to the shared
 * radius otherwise. The shared radius starts from a dimension attribute and defaults to 0, which
 * means no rounding. Each setter stores its value and calls invalidate so the next onDraw rebuilds
 * the clip.
 */
package com.mirelor.widget

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.mirelor.R

class RoundedCornerImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatImageView(context, attrs, defStyle) {
    private var leftBottomRadius = 0f
    private var leftTopRadius = 0f
    private val borderPaint: Paint
    private val fillPaint: Paint
    private var radius = 0f
    private var rightBottomRadius = 0f
    private var rightTopRadius = 0f


    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView, defStyle, 0)
        radius = a.getDimension(1, 0f)

        a.getBoolean(0, false)

        val img_res = attrs?.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0) ?: 0
        if (img_res != 0) {
            BitmapFactory.decodeResource(resources, img_res)
        }

        // The TypedArray is recycled only after all reads from it are done.
        a.recycle()

        borderPaint = Paint()
        borderPaint.isAntiAlias = true

        fillPaint = Paint()
        fillPaint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        val clippingPath = Path()
        val width = width
        val height = height
        val clippingRectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val radiusArray = FloatArray(8)
        // Path.addRoundRect takes an x,y radius pair per corner, in the order top-left, top-right,
        // bottom-right, bottom-left. Equal pairs give circular corners; for example, radius 8 with
        // rightTopRadius 20 gives [8,8,20,20,8,8,8,8].
        radiusArray[0] = if (leftTopRadius == 0f) radius else leftTopRadius
        radiusArray[1] = if (leftTopRadius == 0f) radius else leftTopRadius
        radiusArray[2] = if (rightTopRadius == 0f) radius else rightTopRadius
        radiusArray[3] = if (rightTopRadius == 0f) radius else rightTopRadius
        radiusArray[4] = if (rightBottomRadius == 0f) radius else rightBottomRadius
        radiusArray[5] = if (rightBottomRadius == 0f) radius else rightBottomRadius
        radiusArray[6] = if (leftBottomRadius == 0f) radius else leftBottomRadius
        radiusArray[7] = if (leftBottomRadius == 0f) radius else leftBottomRadius
        clippingPath.addRoundRect(clippingRectF, radiusArray, Path.Direction.CW)
        // The clip is applied before super.onDraw so the image itself is cut to the rounded shape.
        canvas.clipPath(clippingPath)
        super.onDraw(canvas)
    }

    /**
     * The size comes straight from the specs whatever their mode, so wrap_content takes the space
     * offered and the image's own size is ignored.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)

        setMeasuredDimension(width, height)
    }

    fun setLeftBottomRadius(leftBottomRadius: Float) {
        this.leftBottomRadius = leftBottomRadius
        invalidate()
    }

    fun setLeftTopRadius(leftTopRadius: Float) {
        this.leftTopRadius = leftTopRadius
        invalidate()
    }

    fun setRadius(radius: Float) {
        this.radius = radius
        invalidate()
    }

    fun setRightBottomRadius(rightBottomRadius: Float) {
        this.rightBottomRadius = rightBottomRadius
        invalidate()
    }

    fun setRightTopRadius(rightTopRadius: Float) {
        this.rightTopRadius = rightTopRadius
        invalidate()
    }
}
