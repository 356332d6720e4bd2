/*
 * getItemOffsets makes room beside every row but the last, and onDraw paints a rectangle into that
 * room for each attached child. Both use isLast, so the reserved space and the drawing always
 * match. Only orientation 1 draws below a row; any other value draws to its right.
 */
package com.mirelor.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A solid line of [thickness] px in [color] between the rows of a list: below each row for
 * VERTICAL (1), right of each item for HORIZONTAL (0); none after the last.
 */
class DividerDecoration(context: Context, private val orientation: Int, private val thickness: Int, color: Int) :
    RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color; style = Paint.Style.FILL }

    /**
     * Compares the adapter position with itemCount - 1; e.g. with 5 items only position 4 is last.
     */
    private fun isLast(view: View, parent: RecyclerView): Boolean =
        parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (isLast(view, parent)) return
        if (orientation == 1) outRect.bottom = thickness else outRect.right = thickness
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLast(child, parent)) continue
            if (orientation == 1) {
                // Fills the gap under the child across its width; e.g. with bottom 200 and
                // thickness 2, it covers y 200 to 202.
                canvas.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + thickness).toFloat(), paint)
            } else {
                // Fills the gap to the child's right, across its full height.
                canvas.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + thickness).toFloat(), child.bottom.toFloat(), paint)
            }
        }
    }
}
