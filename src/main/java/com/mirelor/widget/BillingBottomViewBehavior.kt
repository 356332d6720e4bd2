/*
 * Hides and shows a bottom bar under CoordinatorLayout nested scrolling by animating its
 * translationY between 0 and its height. onStartNestedScroll decides whether the scroll is
 * followed, and each pre-scroll step then picks the hide or show animator from the sign of dy. The
 * scroll is never consumed.
 */
package com.mirelor.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.blankj.utilcode.util.LogUtils

/**
 * 底部栏的滚动显隐动画：dy >= 0 时向下平移出视图隐藏，
 * dy < 0 时平移回原位显示，用 `ObjectAnimator` 实现。
 */
class BillingBottomViewBehavior(context: Context, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<View>(context, attrs) {

    /**
     * Each animator is built once and reads child.height at that moment, so later changes in
     * height are not picked up.
     */
    private var showAnimation: ObjectAnimator? = null
    private var hideAnimation: ObjectAnimator? = null

    /**
     * Accepts only a purely vertical scroll; a combined axes value is refused.
     */
    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        axes: Int
    ): Boolean = (axes == ViewCompat.SCROLL_AXIS_VERTICAL)

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray
    ) {
        LogUtils.t(dy)
        if (dy > 0 || dy == 0) {
            // dy >= 0：隐藏
            if (hideAnimation == null) {
                hideAnimation = ObjectAnimator.ofFloat(child, "translationY", 0f, child.height.toFloat())
                hideAnimation?.duration = 200
            }
            // Hiding starts only from the fully shown position and never while already running. A
            // downward reversal during a show is ignored until the bar rests at 0 again.
            if ((hideAnimation == null || !hideAnimation!!.isRunning)
                && child.translationY <= 0
            ) {
                hideAnimation?.start()
            }
        } else if (dy < 0) {
            // dy < 0：显示
            if (showAnimation == null) {
                showAnimation = ObjectAnimator.ofFloat(child, "translationY", child.height.toFloat(), 0f)
                showAnimation?.duration = 200
            }
            // Showing starts only once the bar is fully hidden, so an upward scroll during a hide
            // takes effect only after the hide completes.
            if ((showAnimation == null || !showAnimation!!.isRunning)
                && child.translationY >= child.height
            ) {
                showAnimation?.start()
            }
        }
    }
}
