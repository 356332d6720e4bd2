/*
 * Draws a growing filled circle in the given colour from the touch point over a SuperTextView,
 * clipped to the view's rounded outline inset by its stroke. A touch down stores the centre,
 * resets the radius, turns on auto-adjust and starts the view's animation, so adjust runs on each
 * frame. Lifting or cancelling stops both. Each adjust call grows the radius, paints the rounded
 * shape into one offscreen bitmap and the circle into another, then composites them with SRC_IN
 * inside a saved layer so only their overlap shows. Both bitmaps are created at the size seen on
 * the first draw and reused afterwards.
 */
package com.mirelor.ui.adapter

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.view.MotionEvent

import com.coorchice.library.SuperTextView

class RippleRevealAdjuster(private val color: Int) : SuperTextView.Adjuster() {

    /**
     * -1 on both axes means no touch yet, and adjust draws nothing until onTouch sets a centre.
     */
    private var centerX = -1f
    private var centerY = -1f
    /**
     * Kept unscaled and multiplied by density when the circle is drawn.
     */
    private var radius = 0f

    // 半径小于该值时按固定值增长，超过后按比例增长
    private val maxRadius = 100f

    // 混合模式
    private val xferMode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

    private val paint = Paint()

    private val viewBounds = RectF()

    // 像素密度
    private var density = 0f

    private var clipPath: Path? = null
    private var clipBounds: RectF? = null

    private var maskBitmap: Bitmap? = null
    private var maskCanvas: Canvas? = null
    private var contentBitmap: Bitmap? = null
    private var contentCanvas: Canvas? = null

    init {
        paint.isAntiAlias = true
        paint.color = color
    }

    @SuppressLint("WrongConstant")
    override fun adjust(superTextView: SuperTextView, canvas: Canvas) {
        val width = superTextView.width
        val height = superTextView.height

        if (centerX == -1f && centerY == -1f) return

        // 创建离屏缓冲用的Bitmap和Canvas
        if (maskCanvas == null) {
            // 创建被裁减Bitmap
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // 创建与该Bitmap关联的Canvas
            maskCanvas = Canvas(maskBitmap!!)
        }

        if (contentCanvas == null) {
            // 创建裁减者Bitmap
            contentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // 创建与该Bitmap关联的Canvas
            contentCanvas = Canvas(contentBitmap!!)
        }

        if (density == 0f) {
            // 获取控件像素密度（它的作用是在不同分辨率手机上绘制的效果相同）
            density = superTextView.resources.displayMetrics.density
        }

        //不设定的话默认就从中心渐显
        if (centerX == -1f) {
            centerX = (width / 2f)
        }
        if (centerY == -1f) {
            centerY = (height / 2f)
        }

        // Growth per frame: +20 while below 100, then ×1.123; e.g. 0, 20, 40, 60, 80, 100, then
        // 112.3, 126.1. Once the radius reaches 1.1 times the width, the animation is stopped, but
        // that frame still draws.
        if (radius < width * 1.1) {
            // 在一定范围内，半径增幅为固定值，超出一定范围则为变化值
            if (radius < maxRadius) {
                // 在没达到maxRadius前，半径增幅为固定值
                radius += 20
            } else {
                // 超过maxRadius时，半径增幅为变化值，让半径呈现越来越大的趋势
                radius *= 1.123f
            }
        } else {
            superTextView.stopAnim()
        }

        //最终显示的是view的圆角区域与扩散圆的交集
        viewBounds.setEmpty()
        viewBounds.set(0f, 0f, width.toFloat(), height.toFloat())

        if (clipPath == null) {
            clipPath = Path()
        } else {
            clipPath!!.reset()
        }
        if (clipBounds == null) {
            clipBounds = RectF()
        } else {
            clipBounds!!.setEmpty()
        }

        val strokeWidth = superTextView.strokeWidth

        // Inset by the stroke width on each side and rounded with the view's corner radius, so the
        // fill stays inside the border.
        clipBounds!!.set(
            strokeWidth,
            strokeWidth,
            superTextView.width - strokeWidth,
            superTextView.height - strokeWidth
        )

        clipPath?.addRoundRect(clipBounds!!, superTextView.corners, Path.Direction.CW)

        // The mask paint is opaque white because under SRC_IN only the destination's alpha decides
        // which circle pixels survive.
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL

        // Both buffers are cleared every frame so the previous, smaller circle does not stay
        // visible.
        maskCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        //先绘制目标图
        maskCanvas?.drawPath(clipPath!!, paint)
        paint.color = color
        contentCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        //再绘制源图
        contentCanvas?.drawCircle(centerX, centerY, radius * density, paint)

        // 应用离屏缓冲，新建一个width*height的缓冲区
        val layerId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 新版本调用此方法
            canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        } else {
            canvas.saveLayer(
                0f,
                0f,
                width.toFloat(),
                height.toFloat(),
                null,
                Canvas.ALL_SAVE_FLAG
            )
        }

        // The mask goes in first as the destination. The circle is then drawn with SRC_IN, keeping
        // its pixels only where the mask is opaque. Because this happens inside the saved layer,
        // it blends with the mask and not with the text already drawn. The mode is removed
        // afterwards so later draws with this paint blend normally.
        canvas.drawBitmap(maskBitmap!!, 0f, 0f, paint)
        paint.xfermode = xferMode
        canvas.drawBitmap(contentBitmap!!, 0f, 0f, paint)
        paint.xfermode = null

        //恢复画布
        canvas.restoreToCount(layerId)
    }

    override fun onTouch(superTextView: SuperTextView, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                centerX = motionEvent.x
                centerY = motionEvent.y
                // Each press restarts the ripple at radius 0 from the new touch point.
                radius = 0f
                superTextView.setAutoAdjust(true)
                superTextView.startAnim()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                superTextView.stopAnim()
                //关闭autoAdjust，停止在onDraw()时调用adjust()
                superTextView.setAutoAdjust(false)
            }
        }
        return true
    }
}
