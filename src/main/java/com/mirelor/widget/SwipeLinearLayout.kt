/*
 * Slides a horizontal two-child layout with a Scroller, either by one child's width or back to
 * offset zero. slideTo starts a 300 ms scroll, and computeScroll, called while drawing, copies the
 * scroller position into scrollX and invalidates until the scroll ends. onLayout records both
 * children's measured widths, which slideTo needs. If a needed width is still 0, slideTo requests
 * layout and retries on a frame about 20 ms later. The direction flag is read once from the styled
 * attributes in init.
 */
package com.mirelor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Choreographer
import android.widget.LinearLayout
import android.widget.Scroller
import com.mirelor.R
import kotlin.math.abs

class SwipeLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    var mScroller: Scroller
    private var revealLeft = false
    private var leftWidth = 0
    private var rightWidth = 0
    /**
     * An endIndex of 0 opens the layout; any other value closes it by scrolling from the current
     * offset back to 0.
     */
    fun slideTo(endIndex: Int) {
        val current: Int = scrollX
        val distance: Int
        if (endIndex == 0) {
            if (revealLeft) {
                // While the width stays 0, each retry calls slideTo again, which requests layout
                // and posts another retry.
                if (leftWidth == 0) {
                    requestLayout() // 布局为0，马上去布局
                    Choreographer.getInstance().postFrameCallbackDelayed({ t ->
                        onFrameScrollLeft(endIndex, t)
                    }, 20)
                } else {
                    // Opening starts only from offset 0; if the layout is partly or fully open,
                    // the method returns without starting a scroll or invalidating.
                    if (current != 0) {
                        return
                    }
                    // The target offset is -leftWidth, which shifts the content right by the first
                    // child's width.
                    distance = -leftWidth
                    if (abs(current) < leftWidth) {
                        mScroller.startScroll(current, 0, distance, 0, 300)
                    }
                }
            } else {
                if (rightWidth == 0) {
                    requestLayout() // 布局为0，马上去布局
                    Choreographer.getInstance().postFrameCallbackDelayed({ t ->
                        onFrameScrollRight(endIndex, t)
                    }, 20)
                } else {
                    if (current != 0) {
                        return
                    }
                    // Since current is 0 here, distance equals rightWidth; a width of 120 scrolls
                    // from 0 to 120, shifting the content left.
                    distance = rightWidth - current
                    mScroller.startScroll(current, 0, distance, 0, 300)
                }
            }
        } else {
            // A distance of -current ends at 0 from any starting offset.
            mScroller.startScroll(current, 0, -current, 0, 300)
        }
        // Invalidating triggers a draw, which calls computeScroll and starts the per-frame scroll
        // loop.
        invalidate()
    }

    override fun computeScroll() {
        super.computeScroll()
        // computeScrollOffset returns false once the scroll has finished, which stops the
        // invalidate loop.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.currX, 0)
            invalidate()
        }
    }

    private fun onFrameScrollLeft(endIndex: Int, frameTimeNanos: Long) {
        slideTo(endIndex)
    }

    private fun onFrameScrollRight(endIndex: Int, frameTimeNanos: Long) {
        slideTo(endIndex)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The layout needs at least two children, because getChildAt returns null for a missing
        // index and the width read would then throw.
        val leftChild = getChildAt(0)
        val rightChild = getChildAt(1)
        leftWidth = leftChild.measuredWidth
        rightWidth = rightChild.measuredWidth
    }

    init {
        mScroller = Scroller(context)
        orientation = HORIZONTAL
        val att = context.obtainStyledAttributes(attrs, R.styleable.SwipeLinearLayout, defStyleAttr, 0)
        // Reads attribute index 0 of the styleable; when it is false or absent, opening uses the
        // second child's width.
        revealLeft = att.getBoolean(0, false)
        att.recycle()
    }
}
