/*
 * Lays out RecyclerView items left to right in wrapped rows and shows at most two rows.
 * onLayoutChildren measures items in adapter order, gives each one a Rect in mAllItemFrames and
 * groups it into a FlowLine. finishLine centres a closed row's items vertically and stores the row
 * in lines. layoutVisibleLines then attaches and places only the rows that overlap the padded
 * viewport. If the second row overflows, the overflowing item gets a 30dp frame showing "...", and
 * the summed row height goes to OnHeightChangeListener whenever it changes.
 */
package com.mirelor.widget

import android.graphics.Rect
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R

import kotlin.math.max

class FlowLayoutManager(
    private val heightListener: OnHeightChangeListener
) : RecyclerView.LayoutManager() {

    /**
     * Cached copies of the padding getters, refreshed in onLayoutChildren when no child is
     * attached, and used as the origin of every frame.
     */
    private var paddingLeft = 0
    private var paddingTop = 0
    private var paddingRight = 0

    /**
     * Width available to a row; an item fits while left plus its decorated width stays at or below
     * this value.
     */
    private var contentWidth = 0

    /**
     * Sum of the laid-out row heights for the current pass, without any padding.
     */
    private var totalHeight = 0

    /**
     * Height from the previous pass; the listener fires only when totalHeight differs from it.
     */
    private var lastTotalHeight = 0

    /**
     * Frames indexed by adapter position; positions past the two-row cutoff stay null. Each filled
     * entry is the same Rect object its FlowItem holds, so finishLine's changes reach both.
     */
    private lateinit var mAllItemFrames: Array<Rect?>

    /**
     * Rows built in the current pass, cleared and rebuilt on every layout.
     */
    private val lines: MutableList<FlowLine> = ArrayList()

    /**
     * Receives totalHeight in pixels after a layout pass whenever it changed since the previous
     * pass.
     */
    interface OnHeightChangeListener {
        fun onHeightChanged(height: Int)
    }

    /**
     * Worked example with paddingLeft 0, contentWidth 300 and every item 120 wide and 40 tall:
     * items 0 and 1 land at x 0 and 120. Item 2 would reach 360, so row two starts 40 lower and
     * holds items 2 and 3. Item 4 overflows row two and becomes the 30dp "..." item at x 240.
     * lineCount then reaches 2, the row is finished, totalHeight is 80, and item 5 ends the loop.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State?) {
        if (itemCount == 0) {
            detachAndScrapAttachedViews(recycler)
            return
        }
        if (childCount == 0 && state!!.isPreLayout) { //跳过preLayout
            return
        }
        //分离并且将view扔到垃圾桶
        detachAndScrapAttachedViews(recycler)

        if (childCount == 0) {
            paddingLeft = getPaddingLeft()
            paddingRight = getPaddingRight()
            paddingTop = getPaddingTop()
            contentWidth = width - paddingLeft - paddingRight
        }
        //初始化
        totalHeight = 0
        lines.clear()
        mAllItemFrames = arrayOfNulls(itemCount)
        var left = 0
        var top = paddingTop
        var flowLine = FlowLine()
        // No view is attached from here until layoutVisibleLines adds the visible rows.
        removeAllViews()
        var maxHeight = 0

        //布局子view
        var lineCount = 0

        for (i in 0 until itemCount) {
            val view = recycler.getViewForPosition(i)
            measureChildWithMargins(view, 0, 0)
            val width = getDecoratedMeasuredWidth(view)
            val height = getDecoratedMeasuredHeight(view)
            // The item's R.id.name text becomes its tag, which layoutVisibleLines writes back into
            // that view, so every item layout needs that TextView.
            val tag = view.findViewById<TextView>(R.id.name).text.toString()

            LogUtils.t(tag)
            // Once two rows are complete, no further positions are placed or shown.
            if (lineCount == 2) {
                break
            }
            if (left + width <= contentWidth) {
                // if the item can be layout in this line
                val rect = Rect(
                    paddingLeft + left,
                    top,
                    paddingLeft + left + width,
                    top + height
                )
                mAllItemFrames[i] = rect
                left += width

                maxHeight = max(maxHeight, height)

                flowLine.addItem(FlowItem(height, view, rect, tag))
                flowLine.top = top.toFloat()
                flowLine.lineHeight = maxHeight.toFloat()
            } else {

                // lineCount 1 means the overflow is on the second row. The item gets a fixed 30dp
                // width at the current left and stays on this row, and since it is the item just
                // added, it is the one whose background is cleared and whose tag becomes "...".
                if (lineCount == 1) {
                    // 只显示两行，第二行放不下时以 "..." 结尾
                    val rect = Rect(
                        paddingLeft + left,
                        top,
                        paddingLeft + left + SizeUtils.dp2px(30F),
                        top + height
                    )
                    mAllItemFrames[i] = rect
                    left += width

                    maxHeight = max(maxHeight, height)

                    flowLine.addItem(FlowItem(height, view, rect, tag))
                    val layout = flowLine.items[flowLine.items.size - 1].view.findViewById<LinearLayout>(R.id.item)
                    layout.background = null
                    LogUtils.t("${layout.findViewById<TextView>(R.id.name).text}-> ...")
                    flowLine.items[flowLine.items.size - 1].tag =
                        "..."
                } else {
                    // On the first row's overflow, that row is closed, top moves down by its
                    // tallest item, and the item starts the second row at the left edge.
                    finishLine(flowLine)
                    // create new line
                    flowLine = FlowLine()
                    top += maxHeight
                    totalHeight += maxHeight

                    //重置
                    left = 0
                    maxHeight = height

                    // add to the next line
                    val rect = Rect(paddingLeft + left, top, paddingLeft + left + width, top + height)
                    mAllItemFrames[i] = rect

                    left += width
                    flowLine.addItem(FlowItem(height, view, rect, tag))
                    flowLine.top = top.toFloat()
                    flowLine.lineHeight = maxHeight.toFloat()
                }
                // Each overflow advances lineCount, so it becomes 1 after the first wrap and 2
                // after the "..." item.
                lineCount++

            }

            // The last row is closed at the final position, or as soon as the second row ends with
            // "...". Its height is added here because the wrap branch only adds the height of rows
            // it leaves.
            if (i == itemCount - 1 || lineCount == 2) {
                finishLine(flowLine)
                totalHeight += maxHeight
            }
        }
        layoutVisibleLines(recycler, state!!)
        if (lastTotalHeight != totalHeight) {
            heightListener.onHeightChanged(totalHeight)
        }
        lastTotalHeight = totalHeight
    }

    /**
     * Centres each item vertically in its row by moving a shorter item down by half the
     * difference. With a line top of 100, lineHeight 60 and item height 40, the frame becomes 110
     * to 150; an item as tall as the row keeps its top. The Rect is found by the view's adapter
     * position, and a missing entry is created empty.
     */
    private fun finishLine(flowLine: FlowLine) {
        for (i in 0 until flowLine.items.size) {
            val item = flowLine.items[i]
            val view = item.view
            val position = getPosition(view)
            var frame: Rect? = mAllItemFrames[position]
            if (frame == null) {
                frame = Rect()
                mAllItemFrames[position] = frame
            }
            if (frame.top < (flowLine.top + (flowLine.lineHeight - item.height) / 2.0f)) {
                frame.set(
                    frame.left, (flowLine.top + (flowLine.lineHeight - item.height) / 2).toInt(),
                    frame.right, (flowLine.top + (flowLine.lineHeight - item.height) / 2 + getDecoratedMeasuredHeight(
                        view
                    )).toInt()
                )
                item.rect = frame
            }
        }
        lines.add(flowLine)
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Only rows that overlap the padded viewport vertically are attached; the views of the other
     * rows go back to the recycler. Pre-layout attaches nothing.
     */
    private fun layoutVisibleLines(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (state.isPreLayout) return
        val displayFrame =
            Rect(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - paddingBottom)

        for (i in 0 until lines.size) {
            val line = lines[i]
            if (displayFrame.bottom > line.top
                && displayFrame.top < line.top + line.lineHeight
            ) {
                //如果该行可见
                for (j in line.items.indices) {
                    val child = line.items[j].view

                    // Writing the tag back as the display text is how the "..." marker appears;
                    // unmarked items get their own text again.
                    child.findViewById<TextView>(R.id.name).text =
                        "${line.items[j].tag}"
                    LogUtils.w(child.findViewById<TextView>(R.id.name).text)

                    // The child is measured again after its text changes, but its position comes
                    // only from the stored frame.
                    measureChildWithMargins(child, 0, 0)
                    addView(child)

                    val rect = line.items[j].rect
                    layoutDecorated(
                        child,
                        rect.left,
                        rect.top,
                        rect.right,
                        rect.bottom
                    )
                }
            } else {
                //如果该行不可见
                for (j in line.items.indices) {
                    removeAndRecycleView(line.items[j].view, recycler)
                }
            }
        }
    }

    /**
     * One row: its items, the y of its top edge, and the row height used for centring.
     */
    inner class FlowLine {
        val items: MutableList<FlowItem> = ArrayList()

        var top = 0f
        var lineHeight = 0f

        fun addItem(view: FlowItem) {
            items.add(view)
        }
    }

    /**
     * One placed item: its decorated height, its view, the frame it shares with mAllItemFrames,
     * and the text to show.
     */
    inner class FlowItem(
        val height: Int,
        val view: View,
        var rect: Rect,
        var tag: String
    )
}
