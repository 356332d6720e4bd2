package com.mirelor.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import java.util.Objects

/**
 * Class to provide a GridLayoutManager.ItemDecoration for your grid item view objects for all RecyclerView.Adapter
 * implementations. This allows you to have decent looking grids for your items on screen with boilerplate easily.
 * Balances the padding in a 4-way grid such that items have the same consistent size
 */
class GridSpacingItemDecoration(
    private val totalSpacing: Int,
    private val spanCount: Int
) : RecyclerView.ItemDecoration() {

    private val spacing: Int
    /**
     * Cached together with cachedItemCount and recomputed at position 0 or when the item count
     * changes.
     */
    private var lastRowCount = 0
    /**
     * -1 forces the first computation, because no item count equals it.
     */
    private var cachedItemCount = -1

    init {
        // Integer division drops the remainder; e.g. totalSpacing 10, spanCount 3 gives spacing 3.
        // spanCount 0 throws ArithmeticException.
        spacing = totalSpacing / spanCount
    }

    private fun relayoutParent(parent: RecyclerView) {
        parent.invalidateItemDecorations()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val rawLayoutParams = view.layoutParams
        val layoutParams = Objects.requireNonNull(
            rawLayoutParams, "null cannot be cast to non-null type androidx.recyclerview.widget.RecyclerView.LayoutParams"
        ) as RecyclerView.LayoutParams
        val itemCount = state.itemCount
        val itemPosition = layoutParams.viewLayoutPosition
        var spanIndex = 0
        var spanSize = 1
        if (layoutParams is GridLayoutManager.LayoutParams) {
            val spanLayoutParams = layoutParams
            spanSize = spanLayoutParams.spanSize
            spanIndex = spanLayoutParams.spanIndex

            // use cached value for lastRowCount if possible
            // the cached value should be invalidated whenever item count changes
            if (itemPosition == 0 || cachedItemCount != itemCount) {
                // check how many "columns" are in the last row
                if (spanCount > 1) {
                    var lastRowSize = 0
                    // Scans the last spanCount positions. The counter restarts at 1 when the check
                    // returns 0 and otherwise increments, so it ends as the count from the last
                    // such position to the end.
                    for (i in (itemCount - spanCount) until itemCount) {
                        lastRowSize =
                            if ((Objects.requireNonNull(parent.layoutManager, "null cannot be cast to non-null type androidx.recyclerview.widget.GridLayoutManager")
                                    as GridLayoutManager).spanSizeLookup.getSpanIndex(i, spanCount) == 0) (1)
                            else (lastRowSize + 1)
                    }
                    lastRowCount = lastRowSize
                    if (cachedItemCount != itemCount) {
                        cachedItemCount = itemCount

                        // schedule a relayout unless we are in the initial layout
                        if (itemPosition != 0) {
                            // Posted so the relayout runs after the current offset pass rather
                            // than inside it.
                            parent.post { relayoutParent(parent) }
                        }
                    }
                }
            }
        } else if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            spanSize = if (layoutParams.isFullSpan) spanCount else 1
            spanIndex = layoutParams.spanIndex
        }

        // needed for RecyclerView.NO_POSITION values which mean no layout changes
        if (spanSize < 1 || spanIndex < 0 || spanSize > spanCount) return

        // left = totalSpacing - spacing * spanIndex and right = spacing * (spanIndex + spanSize),
        // so the gaps of neighbouring items add up to totalSpacing
        outRect.left = totalSpacing - spanIndex * spacing
        // Example: totalSpacing 12, spanCount 3, spacing 4. Span 0 gets left 12, right 4; span 1
        // gets 8/8; span 2 gets 4/12. Each 4+8 gap between neighbours sums to 12.
        outRect.right = spacing + (spacing * (spanIndex + spanSize - 1))

        if (spanCount == 1 && itemPosition == itemCount - 1) {
            // the last item in one-column case should have bottom spacing
            outRect.bottom = totalSpacing
        } else if (itemPosition >= (itemCount - lastRowCount) && itemPosition < itemCount) {
            // only set bottom in last row
            outRect.bottom = totalSpacing
        }

        //always add top
        outRect.top = totalSpacing
    }
}
