/*
 * Builder only collects settings; build() makes the view and show() adds it at full size to the
 * target's root view. Both layout and drawing go through targetRect(), which is read again on
 * every pass, so a target that moves is followed. onLayout places the tip relative to that rect.
 * onDraw dims the whole view and then erases the rect. hide() detaches the view and runs
 * onDismiss.
 */
package com.mirelor.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A guide over the whole window: the screen is dimmed except the highlighted target, and a tip
 * view sits next to the target on the side its position names. A tap anywhere hides the guide,
 * then calls the click action.
 */
@SuppressLint("ViewConstructor")
class GuideView private constructor(context: Context, private val builder: Builder) : FrameLayout(context) {
    enum class GuidePosition { TOP, BOTTOM, RIGHT_TOP, RIGHT_BOTTOM, LEFT_BOTTOM }

    enum class Direction { BOTTOM }

    private val dim = Paint().apply { color = Color.argb(0x99, 0, 0, 0) }
    private val clear = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }

    init {
        // FrameLayout skips onDraw by default, and without this call the dim would never be
        // painted.
        setWillNotDraw(false)
        // Gives the view its own offscreen buffer, so the CLEAR paint erases that buffer's pixels
        // and the target shows through the hole.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        addView(builder.tip, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Because hide runs first, onDismiss is called before onClick.
        setOnClickListener {
            hide()
            builder.onClick?.invoke()
        }
    }

    /** The highlighted area in window coordinates: the given rect, else the target view's bounds. */
    private fun targetRect(): RectF {
        // A rect set on the builder is used as given, in window coordinates, and the target's own
        // bounds are then ignored.
        builder.rect?.let { return it }
        val at = IntArray(2)
        builder.target.getLocationInWindow(at)
        return RectF(at[0].toFloat(), at[1].toFloat(), (at[0] + builder.target.width).toFloat(), (at[1] + builder.target.height).toFloat())
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val r = targetRect()
        val tip = builder.tip
        val w = tip.measuredWidth
        val h = tip.measuredHeight
        // Example with the target's centre at x=200 and a 100-pixel-wide tip: TOP or BOTTOM gives
        // 150, RIGHT_TOP or RIGHT_BOTTOM gives 200, and LEFT_BOTTOM gives 100. The result is then
        // clamped into the view, and the upper bound falls to 0 when the tip is wider than the
        // view.
        val x = when (builder.position) {
            GuidePosition.TOP, GuidePosition.BOTTOM -> r.centerX() - w / 2
            GuidePosition.RIGHT_TOP, GuidePosition.RIGHT_BOTTOM -> r.centerX()
            GuidePosition.LEFT_BOTTOM -> r.centerX() - w
        }.toInt().coerceIn(0, (width - w).coerceAtLeast(0))
        // TOP and RIGHT_TOP put the tip above the target (its bottom edge on the rect's top); the
        // other positions put it just below. The result is clamped like x.
        val y = when (builder.position) {
            GuidePosition.TOP, GuidePosition.RIGHT_TOP -> r.top - h
            else -> r.bottom
        }.toInt().coerceIn(0, (height - h).coerceAtLeast(0))
        tip.layout(x, y, x + w, y + h)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), dim)
        // The CLEAR paint erases the dim inside the rect, leaving the target visible.
        canvas.drawRect(targetRect(), clear)
    }

    fun show() {
        // A second show() while the view is attached does nothing.
        if (parent != null) return
        (builder.target.rootView as ViewGroup).addView(this, ViewGroup.LayoutParams(-1, -1))
    }

    fun hide() {
        // If the view is not attached, nothing happens, so onDismiss runs at most once per show.
        val p = parent as? ViewGroup ?: return
        p.removeView(this)
        builder.onDismiss?.invoke()
    }

    fun dismiss() = hide()

    class Builder(private val context: Context, val target: View, val tip: View) {
        internal var position = GuidePosition.BOTTOM
        internal var rect: RectF? = null
        internal var onClick: (() -> Unit)? = null
        internal var onDismiss: (() -> Unit)? = null

        fun setPosition(position: GuidePosition) = apply { this.position = position }

        fun setDirection(position: GuidePosition) = setPosition(position)

        // Maps by enum name, so Direction.BOTTOM becomes GuidePosition.BOTTOM.
        fun setDirection(direction: Direction) = setPosition(GuidePosition.valueOf(direction.name))

        fun setTargetRect(rect: RectF) = apply { this.rect = rect }

        fun setHighlightRect(rect: RectF) = setTargetRect(rect)

        fun setOnclickListener(action: () -> Unit) = apply { onClick = action }

        fun setOnClick(action: () -> Unit) = setOnclickListener(action)

        fun setOnDismiss(action: () -> Unit) = apply { onDismiss = action }

        fun build() = GuideView(context, this)
    }
}
