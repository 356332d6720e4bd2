/*
 * Draws a vertical strip of letters near the right edge, with an arrow bulge and a bubble that
 * slide out toward the finger, and reports letter changes to a listener. onMeasure sets the strip
 * rectangle areaF. The touch handler uses it to map y to a letter index, and the draw methods use
 * it to lay out the letters. dispatchTouchEvent stores touchY and the old and new indices, then
 * drives one shared ValueAnimator. Its value animationV scales how far the arrow and bubble
 * extend, and every frame calls invalidate so onDraw repaints. A gesture is only tracked if the
 * press starts inside the strip.
 */
package com.mirelor.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.mirelor.R
import com.mirelor.utils.ScreenUtils
import logging.Logger

/**
 * Vertical letter index strip with a bubble that follows the finger and
 * reports the selected letter to a listener.
 */
class BarIndexView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Reused for the arrow shape and reset on every draw instead of being reallocated.
     */
    private var path: Path
    /**
     * Strip rectangle in view coordinates, filled in onMeasure and all zero until the first
     * measure pass.
     */
    private val areaF: RectF

    private var normalColor: Int = 0
    private var selectedColor: Int = 0
    private var indicatorColor: Int = 0
    private var textColor: Int = 0

    private var normalTextSize: Int = 0
    private var selectedTextSize: Int = 0
    private var textSize: Int = 0

    private var distance: Int = 0
    /**
     * A 45-degree angle whose sine and cosine place the arrow's intermediate curve points.
     */
    private val angleA: Double = Math.PI / 4

    /**
     * Labels from one of two string arrays chosen by the areaType attribute; every index into it
     * is range-checked or taken from a checked value.
     */
    private var letters: List<String>
    private var radius: Int = 0
    private var verticalPadding: Int = 0
    /**
     * Despite the name, onMeasure uses this as the width of the strip.
     */
    private var topPadding: Int = 0
    private var touchY: Int = 0
    /**
     * -1 means nothing is selected; the bubble text and the enlarged letter are then skipped.
     */
    private var selectedIndex: Int = 0
    /**
     * oldIndex is the selection before the current event and newIndex is the cell under the
     * finger; a change is reported only when they differ.
     */
    private var oldIndex: Int = 0
    private var newIndex: Int = 0
    private var animator: ValueAnimator? = null
    /**
     * Animation progress: at 0 the arrow lies flat on the right edge and the bubble sits
     * off-screen, at 1 both are fully extended.
     */
    private var animationV: Float = 0.toFloat()

    private val textRect = Rect()
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    interface LetterChangeListener {
        fun onLetterChanged(letter: String)
    }

    private var letterChangeListener: LetterChangeListener? = null

    init {
        path = Path()
        areaF = RectF()

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BarIndexView)
        val array: Array<String>
        // Any areaType other than 0 selects the second array.
        when (typedArray.getInt(R.styleable.BarIndexView_areaType, 0)) {
            0 -> array = context.resources.getStringArray(R.array.bar_value_list)
            else -> array = context.resources.getStringArray(R.array.bar_value_list_2)
        }
        letters = listOf(*array)
        typedArray.recycle()

        initResources()
    }

    private fun drawBubble(canvas: Canvas) {
        // Moves the centre x from width + radius at 0 to width / 2 at 1. Example: width 100,
        // radius 20 gives 120 at 0, so the circle is wholly past the right edge, and 120 - 70 = 50
        // at 1.
        val bubbleX = (measuredWidth + radius) - (-measuredWidth / 2 + (measuredWidth + radius)) * animationV
        paint.style = Paint.Style.FILL
        paint.color = indicatorColor
        canvas.drawCircle(bubbleX, touchY.toFloat(), radius.toFloat(), paint)

        if (selectedIndex != -1) {
            textPaint.textSize = textSize.toFloat()
            textPaint.color = textColor
            textPaint.textAlign = Paint.Align.CENTER
            val text = letters[selectedIndex]
            ScreenUtils.getTextBounds(text, textPaint, textRect)
            // Shifts the baseline so the glyph bounds are centred on touchY instead of resting on
            // it.
            val fontY = (touchY + (textRect.height() / 2 - textRect.bottom)).toFloat()
            canvas.drawText(text, bubbleX, fontY, textPaint)
        }
    }

    private fun drawLetters(canvas: Canvas) {
        // Example: strip height 522, padding 1 and 26 letters give 20 px cells.
        val cellHeight = (areaF.bottom - areaF.top - verticalPadding * 2) / letters.size
        textPaint.color = normalColor
        textPaint.textSize = normalTextSize.toFloat()
        textPaint.textAlign = Paint.Align.CENTER

        for (i in letters.indices) {
            // The selected letter is left out here and drawn later at the larger selected size.
            if (i != selectedIndex) {
                val text = letters[i]
                ScreenUtils.getTextBounds(text, textPaint, textRect)
                val tx = areaF.left + (areaF.right - areaF.left) / 2f
                // Centres letter i on top + padding + i * cellHeight, so with 20 px cells letter 3
                // sits 61 px below the strip top.
                val ty = (verticalPadding + areaF.top + i * cellHeight
                        + textRect.height() / 2 - textRect.bottom)
                canvas.drawText(text, tx, ty, textPaint)
            }
        }
    }

    private fun drawSelectedLetter(canvas: Canvas) {
        if (selectedIndex != -1) {
            textPaint.color = selectedColor
            textPaint.textSize = selectedTextSize.toFloat()
            textPaint.textAlign = Paint.Align.CENTER
            // Same cell height as drawLetters, so the enlarged letter takes the place of the one
            // that was skipped.
            val len = (areaF.bottom - areaF.top - verticalPadding * 2) / letters.size
            val text = letters[selectedIndex]
            ScreenUtils.getTextBounds(text, textPaint, textRect)
            val tx = areaF.left + (areaF.right - areaF.left) / 2f
            val ty = (verticalPadding + areaF.top
                    + len * selectedIndex + textRect.height() / 2 - textRect.bottom)
            canvas.drawText(text, tx, ty, textPaint)
        }
    }

    private fun drawIndicatorArrow(canvas: Canvas) {
        paint.style = Paint.Style.FILL
        paint.color = indicatorColor
        path.reset()

        // Control and end points are truncated to whole pixels.
        path.moveTo(measuredWidth.toFloat(), (touchY - distance * 3).toFloat())
        // The first curve runs from the right edge, three distances above touchY, toward a point
        // pulled left by distance * cos(45°) * animationV.
        path.quadTo(
            measuredWidth.toFloat(), (touchY - distance * 2).toFloat(),
            (measuredWidth - distance * Math.cos(angleA) * animationV).toInt().toFloat(),
            (touchY - distance * 2 + distance * Math.sin(angleA)).toInt().toFloat()
        )
        // The tip curve's control point lies 1.8 distances left of the edge at touchY, scaled by
        // animationV. At 0 every x equals the width, so the shape collapses to a line.
        path.quadTo(
            (measuredWidth - distance * 1.8f * animationV).toInt().toFloat(), touchY.toFloat(),
            (measuredWidth - distance * Math.cos(angleA) * animationV).toInt().toFloat(),
            (touchY + distance * 2 - distance * Math.cos(angleA)).toInt().toFloat()
        )

        // Returns to the right edge three distances below touchY, which closes the bulge
        // symmetrically.
        path.quadTo(
            measuredWidth.toFloat(), (touchY + distance * 2).toFloat(),
            measuredWidth.toFloat(), (touchY + distance * 3).toFloat()
        )
        path.close()
        canvas.drawPath(path, paint)
    }

    private fun initResources() {
        normalColor = resources.getColor(R.color.navy)
        normalTextSize = resources.getDimensionPixelSize(R.dimen.font_mini)
        selectedColor = resources.getColor(R.color.white)
        selectedTextSize = resources.getDimensionPixelSize(R.dimen.font_middle)
        textColor = resources.getColor(R.color.white)
        textSize = resources.getDimensionPixelSize(R.dimen.font_large)
        radius = resources.getDimensionPixelSize(R.dimen.normal_circle_radius)
        indicatorColor = resources.getColor(R.color.mad_pink)
        distance = resources.getDimensionPixelSize(R.dimen.normal_distance)
        verticalPadding = 1
        // Makes the strip twice as wide as the small letter size.
        topPadding = normalTextSize * 2
        paint.isAntiAlias = true
        selectedIndex = -1
    }

    private fun animateTo(v: Float) {
        // The animator and its listener are created on the first touch and reused afterwards.
        if (animator == null) {
            animator = ValueAnimator()
            // Attached once, so repeated animations do not stack listeners.
            animator?.addUpdateListener { animation ->
                animationV = animation.animatedValue as Float
                // A press that lands on a new letter is committed and reported only once the show
                // animation reaches 1, using the index fields as they stand on that frame.
                if (animationV == 1f) {
                    if (oldIndex != newIndex && newIndex >= 0 && newIndex < letters.size) {
                        selectedIndex = newIndex
                        val letter = letters[selectedIndex]
                        if (letterChangeListener != null) {
                            letterChangeListener?.onLetterChanged(letter)
                        } else {
                            Logger.warn("letterChange listener is null")
                        }
                    }
                }
                invalidate()
            }
        }
        // Cancelling first makes sure only one run drives animationV at a time.
        animator?.cancel()
        animator?.setFloatValues(v)
        animator?.start()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val eventY = event.y
        val eventX = event.x
        // Taken before newIndex is recomputed, so the comparisons below can tell whether the cell
        // changed.
        oldIndex = selectedIndex
        // Maps y, measured from the strip top, against the strip height. Example: height 520 with
        // 26 letters and y 100 below the top gives index 5. The result can fall outside the list,
        // so every use checks the range.
        newIndex = ((eventY - areaF.top) / (areaF.bottom - areaF.top) * letters.size).toInt()
        when (event.action) {
            // Selection is cleared at once, so the bubble text disappears while the arrow
            // retracts.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                animateTo(0f)
                selectedIndex = -1
                return true
            }
            MotionEvent.ACTION_DOWN ->
                // Only start tracking when the press lands inside the index strip.
                if (eventX < areaF.left || eventY < areaF.top || eventY > areaF.bottom) {
                    return false
                }

            MotionEvent.ACTION_MOVE -> {
                touchY = eventY.toInt()
                // During a move, changes are reported at once without waiting for the animation,
                // but only for a different cell inside the list.
                if (oldIndex != newIndex && newIndex >= 0 && newIndex < letters.size) {
                    selectedIndex = newIndex
                    letterChangeListener?.onLetterChanged(letters[selectedIndex])
                }
                invalidate()
                return true
            }
            else -> return true
        }

        // Only a press inside the strip gets here; it records y and extends the arrow and bubble.
        touchY = eventY.toInt()
        animateTo(1f)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // This order sets the layering: arrow under the letters, bubble over them, and the
        // selected letter on top of the bubble.
        drawIndicatorArrow(canvas)
        drawLetters(canvas)
        drawBubble(canvas)
        drawSelectedLetter(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val right = resources.getDimensionPixelSize(R.dimen.large_padding)
        val top = resources.getDimensionPixelSize(R.dimen.normal_padding)
        // Example: width 200, topPadding 24 and right padding 16 place the strip from x 160 to
        // 184.
        val left = (measuredWidth - topPadding - right).toFloat()
        val right2 = (measuredWidth - right).toFloat()
        val bottom = (measuredHeight - top).toFloat()
        areaF.set(left, top.toFloat(), right2, bottom)
    }

    /**
     * Only one listener is kept, and each call replaces the previous one.
     */
    fun setOnLetterChangeListener(listener: LetterChangeListener) {
        letterChangeListener = listener
    }
}
