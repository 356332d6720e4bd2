/*
 * Scales ViewPager pages during a swipe. The page being left shrinks toward 0.8, and the page
 * being entered grows toward 1.0. The listener registers itself with the pager on construction,
 * looks up page views from the CardViewProvider by position, and reports a selection once
 * scrolling settles.
 */
package com.mirelor.widget

import android.view.View
import androidx.viewpager.widget.ViewPager

class PageScaleListener(
    private val viewPager: ViewPager,
    private val adapter: CardViewProvider,
    private val listener: PageSelectListener
) : ViewPager.SimpleOnPageChangeListener(),
    ViewPager.PageTransformer {

    private var lastPositionOffset = 0F

    init {
        viewPager.addOnPageChangeListener(this)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        adapter.getScale()
        val currentPosition: Int
        val nextPosition: Int
        val destScale: Float
        // An offset that is not rising means the swipe moves back toward position, so position+1
        // is the page being left.
        if (lastPositionOffset >= positionOffset) {
            currentPosition = position + 1
            nextPosition = position
            destScale = 1 - positionOffset
        } else {
            currentPosition = position
            nextPosition = position + 1
            destScale = positionOffset
        }

        // A zero offset in both forms means the pager rests exactly on position.
        if (positionOffset == 0F && positionOffsetPixels == 0) {
            listener.onPageSelected(position, adapter.getCount())
        }


        val currentView = adapter.getPageView(currentPosition)
        if (currentView != null) {

            // Example: destScale 0.5 gives 0.9 for both pages; destScale 1 gives 0.8 for the
            // current page and 1.0 for the next.
            val currentScale = (1 - destScale * 0.2).toFloat()
            currentView.scaleX = currentScale
            currentView.scaleY = currentScale
        }

        val nextView = adapter.getPageView(nextPosition)
        if (nextView != null) {
            val nextScale = (destScale * 0.2 + 0.8).toFloat()
            nextView.scaleX = nextScale
            nextView.scaleY = nextScale
        }
        lastPositionOffset = positionOffset

    }

    override fun transformPage(page: View, position: Float) {
    }

    interface PageSelectListener {

        fun onPageSelected(position: Int, count: Int)
    }
}
