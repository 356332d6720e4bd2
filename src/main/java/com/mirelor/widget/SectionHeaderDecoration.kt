/*
 * Draws section headers and dividers for a RecyclerView from titles supplied by
 * SectionHeaderCallback. getItemOffsets reserves headerHeight above items with a non-null section
 * title and 1px above the rest. onDraw paints into those gaps: a gradient header with text, or a
 * thin divider line. onDrawOver then paints a sticky header for the first visible child at the top
 * of the list, shifted upward as the next section arrives. The paint, textBounds and the lazily
 * built gradient are shared by all passes, so color and shader are set before each use and the
 * shader is cleared afterward.
 */
package com.mirelor.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.ScreenUtils
import com.mirelor.utils.FormatUtils as StringUtils

class SectionHeaderDecoration(private val callback: SectionHeaderCallback) : RecyclerView.ItemDecoration() {

    /**
     * All sizes and colors are resolved once, when the decoration is constructed.
     */
    private val headerHeight = ResourceHelper.getDimensionPixelSize(2131165250)
    private val headerTextSize = ResourceHelper.getDimensionPixelSize(2131165190)
    private val headerBackgroundColor = ResourceHelper.getColor(2131099654)
    private val headerTextColor = ResourceHelper.getColor(2131099669)
    private val dividerColor = ResourceHelper.getColor(2131099657)
    
    private val leftMargin = ResourceHelper.getDimensionPixelSize(2131165229)
    
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = headerTextSize.toFloat()
        strokeWidth = 1f
    }
    
    private val textBounds = Rect()

    /**
     * The gradient is built on first use from the parent's measured width at that moment and
     * reused after that, so a later width change keeps the first span.
     */
    private var headerGradient: LinearGradient? = null

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        
        val position = parent.getChildAdapterPosition(view)
        // Views without an adapter position get no offset.
        if (position == RecyclerView.NO_POSITION) return

        if (callback.getSectionTitle(position) != null) {
            outRect.top = headerHeight
        } else {
            outRect.top = 1 // 1px space for the divider line
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i) ?: continue
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue

            val title = callback.getSectionTitle(position)
            if (title == null) {
                // Divider line along the item's top edge
                paint.color = dividerColor
                // Centering the 1px stroke at top - 0.5 places it inside the 1px gap from
                // getItemOffsets.
                canvas.drawLine(
                    leftMargin.toFloat(), child.top - 0.5f,
                    child.right.toFloat(), child.top - 0.5f,
                    paint
                )
            } else {
                // Section header background
                 paint.color = headerBackgroundColor
                 //设置渐变
                 if(headerGradient == null){
                     headerGradient =  LinearGradient(
                            0f,0f,parent.measuredWidth.toFloat(),0f,
                            Color.parseColor("#DBDBDB"),
                            Color.parseColor(ResourceHelper.getString(2131099918)),
                            Shader.TileMode.CLAMP)
                 }
                 // The shader is cleared right after the fill so the text and later dividers draw
                 // in plain color.
                 paint.shader = headerGradient
                 canvas.drawRect(
                     Rect(
                         child.left,
                         child.top - headerHeight,
                         child.right,
                         child.top
                     ) , paint
                )
                paint.shader = null
                // Draw header text
                ScreenUtils.getTextBounds(title, paint, textBounds)
                paint.color = headerTextColor
                // The baseline centers the glyph box in the header, with integer halving. Example:
                // top 100, height 40, bounds -20..5 gives 100-20+12-5 = 87, so the glyphs span
                // 67..92 around the header center at 80.
                canvas.drawText(
                    title,
                    leftMargin.toFloat(),
                    child.top - headerHeight / 2 + textBounds.height() / 2 - textBounds.bottom.toFloat(),
                    paint
                )
            }
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        
        // With no visible children there is nothing to stick.
        if (parent.childCount == 0) return

        // Draw sticky header
        val firstChild = parent.getChildAt(0) ?: return
        val position = parent.getChildAdapterPosition(firstChild)
        if (position == RecyclerView.NO_POSITION) return

        val sectionTitle = callback.getStickyHeaderTitle(position)
        // The sticky header is drawn only when the title is non-empty according to
        // StringUtils.isEmpty.
        if (!StringUtils.isEmpty(sectionTitle)) {
            // Draw the sticky header background
            paint.color = headerBackgroundColor

            // Check if next section is pushing this header up
            var nextSectionOffset = 0
            // The header is pushed only when the first child ends its section and its bottom rises
            // above headerHeight. Example: height 40 and bottom 25 give an offset of -15, so the
            // header spans -15..25 and its bottom tracks the child.
            if (parent.childCount > 1 &&
                !callback.isSameSectionAsNext(position) &&
                firstChild.bottom < headerHeight) {
                nextSectionOffset = firstChild.bottom - headerHeight
            }

            //设置渐变
            if(headerGradient == null){
                headerGradient =  LinearGradient(
                    0f,0f,parent.measuredWidth.toFloat(),0f,
                    Color.parseColor("#DBDBDB"),
                    Color.parseColor(ResourceHelper.getString(2131099918)),
                    Shader.TileMode.CLAMP)
            }
            paint.shader = headerGradient

            val topEdge = nextSectionOffset
            canvas.drawRect(
                Rect(firstChild.left, topEdge, firstChild.right, topEdge + headerHeight),
                paint
            )
            paint.shader = null

            // Draw header text
            ScreenUtils.getTextBounds(sectionTitle, paint, textBounds)
            paint.color = headerTextColor
            canvas.drawText(
                sectionTitle,
                leftMargin.toFloat(),
                topEdge + headerHeight / 2 + textBounds.height() / 2 - textBounds.bottom.toFloat(),
                paint
            )
        }
    }

    /**
     * A non-null getSectionTitle reserves and draws a header above that item; getStickyHeaderTitle
     * names the first visible item's section; isSameSectionAsNext drives the push-up.
     */
    interface SectionHeaderCallback {
        fun getSectionTitle(position: Int): String?
        fun getStickyHeaderTitle(position: Int): String
        fun isSameSectionAsNext(position: Int): Boolean
    }
}
