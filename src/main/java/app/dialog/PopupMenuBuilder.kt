/*
 * Builds a popup list menu placed near a touch point. create() fills a full-screen backdrop with
 * one row per item. positionList waits until the list has been measured, picks a spot beside and
 * above the touch, then animates the list growing out from there. Tapping a row runs its listener
 * and dismisses; tapping the backdrop only dismisses. The dialog is returned unshown, and the
 * measurement wait re-polls each frame until the list has a height.
 */
package app.dialog

import android.animation.ValueAnimator
import android.content.Context
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.ScreenUtils
import com.mirelor.widget.BottomDialog
import com.mirelor.widget.ListItem

class PopupMenuBuilder(private val activity: BaseActivity) {
    private val items = arrayListOf<ListItem>()
    /**
     * Holds the anchor's left, top, right and bottom, then the touch x and y, in the order the
     * six-argument setLocation uses. It defaults to all zeros. setLocation(IntArray) stores the
     * array as given, so it needs at least six entries or positionList throws.
     */
    private var location: IntArray = intArrayOf(0, 0, 0, 0, 0, 0)

    fun addItem(item: ListItem): PopupMenuBuilder {
        this.items.add(item)
        return this
    }

    fun setLocation(location: IntArray): PopupMenuBuilder {
        this.location = location
        return this
    }

    fun setLocation(left: Int, top: Int, right: Int, bottom: Int, touchX: Int, touchY: Int): PopupMenuBuilder =
        setLocation(intArrayOf(left, top, right, bottom, touchX, touchY))

    private fun dismissOnClick(dialog: BottomDialog, view: View) {
        dialog.dismiss()
    }

    private fun onItemClick(item: ListItem, dialog: BottomDialog, view: View) {
        item.type.onClick(view)
        dialog.dismiss()
    }

    fun create(): BottomDialog {
        val inflater = activity.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val dialog = BottomDialog(activity, R.style.PopupDialog)
        val layout = inflater.inflate(R.layout.dialog_popup_menu, null)
        dialog.addContentView(
            layout,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // The backdrop spans the screen, so the list lands where positionList puts it.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layout.setOnClickListener { view -> dismissOnClick(dialog, view) }
        val content = layout.findViewById<LinearLayout>(R.id.content)

        val params = LinearLayout.LayoutParams(
            ResourceHelper.getDimensionPixelSize2(R.dimen.popup_menu_width),
            ResourceHelper.getDimensionPixelSize2(R.dimen.popup_item_height)
        )

        for ((index, item) in items.withIndex()) {
            val itemView = inflater.inflate(R.layout.item_popup_menu_dialog_content, null)
            val itemTextView = itemView.findViewById<SuperTextView>(com.mirelor.R.id.content)
            if (item.checked) {
                itemTextView.setTextColor(ResourceHelper.getColor2(R.color.colorPrimary))
            }
            // A nonzero startIndent is used as the text colour and wins over the checked colour; a
            // nonzero endIndent becomes the row's solid fill.
            if (item.startIndent != 0) {
                itemTextView.setTextColor(item.startIndent)
            }
            if (item.endIndent != 0) {
                itemTextView.setSolid(item.endIndent)
            }
            // Only the first row rounds its top corners and only the last row rounds its bottom
            // corners, so a single row gets all four.
            itemTextView.setRightTopCornerEnable(index == 0)
            itemTextView.setLeftTopCornerEnable(index == 0)
            itemTextView.setRightBottomCornerEnable(index == items.size - 1)
            itemTextView.setLeftBottomCornerEnable(index == items.size - 1)

            itemTextView.text = item.title
            itemTextView.setOnClickListener { view -> onItemClick(item, dialog, view) }
            content.addView(itemView, params)
        }


        positionList(location, content)
        content.invalidate()
        return dialog
    }

    private fun positionList(location: IntArray, layout: LinearLayout) {
        // Not measured yet: try again on a later frame.
        if (layout.measuredHeight == 0) {
            // Retries after 16 ms with the same location and list until a height is available.
            Choreographer.getInstance().postFrameCallbackDelayed({ positionList(location, layout) }, 16)
            return
        }
        
        val statusBarHeight = ScreenUtils.getStatusBarHeight()
        val dp10 = ResourceHelper.getDimensionPixelSize2(R.dimen.margin_tiny)
        val dropdownWidth = layout.measuredWidth
        val dropdownHeight = layout.measuredHeight
        val size = ScreenUtils.getScreenSize()
        // Example: a touch x of 500, a width of 300 and a margin m give showLeft = 200 - m. If
        // that is not negative, the list ends m to the left of the touch. Otherwise it opens to
        // the right of the touch when it fits within the screen width; failing that, it starts at
        // the anchor's horizontal centre.
        val showLeft: Int = location[4] - dropdownWidth - dp10
        val posLeft: Int
        val leftPlacement: Boolean

        if (showLeft >= 0) {
            leftPlacement = true
            posLeft = location[4] - dropdownWidth - dp10
        } else if (location[4] + dropdownWidth + dp10 < size[0]) {
            leftPlacement = false
            posLeft = location[4] + dp10
        } else {
            leftPlacement = true
            posLeft = (location[0] + location[2]) / 2
        }
        val topPlacement: Boolean

        // Example: a touch y of 800, a height of 400 and a status bar of 60 give posTop 340, above
        // the touch. If that would be negative, the spot above the anchor's vertical middle is
        // tried. Failing both, the list starts at 0 and grows out from that middle.
        val posTop = if (location[5] - dropdownHeight - statusBarHeight >= 0) {
            topPlacement = true
            location[5] - dropdownHeight - statusBarHeight
        } else if ((location[1] + location[3]) / 2 - dropdownHeight - statusBarHeight >= 0) {
            topPlacement = true
            (location[1] + location[3]) / 2 - dropdownHeight - statusBarHeight
        } else {
            topPlacement = false
            0
        }

        // Animate the size and location of the contextual list menu.
        val animator = ValueAnimator.ofFloat(0f, 0.15f, 0.85f, 1f)
        animator.addUpdateListener { animation ->
            val fraction = animation.animatedValue as Float
            // gone runs from 1 to 0 as fraction runs from 0 to 1 through the 0.15 and 0.85
            // keyframes.
            val gone = 1 - fraction
            var left = posLeft
            val right: Int
            // Left placement keeps the right edge fixed and moves the left edge out from it; right
            // placement keeps the left edge fixed and extends the right edge.
            if (leftPlacement) {
                right = posLeft + dropdownWidth
                left = (posLeft + dropdownWidth * gone).toInt()
            } else {
                right = (posLeft + dropdownWidth * fraction).toInt()
            }
            val top: Int
            val bottom: Int
            // Top placement pins the bottom edge and raises the top edge. Otherwise both edges
            // spread from the anchor's vertical middle toward posTop and posTop plus the list
            // height.
            if (topPlacement) {
                top = (posTop + dropdownHeight * gone).toInt()
                bottom = posTop + dropdownHeight
            } else {
                val midpoint = (location[1] + location[3]) / 2
                bottom = (midpoint + (posTop + dropdownHeight - midpoint) * fraction).toInt()
                top = (midpoint - (midpoint - posTop) * fraction).toInt()
            }
            // layout() sets the list's bounds directly, so the list appears at these coordinates
            // without any change to its layout params.
            layout.layout(left, top, right, bottom)
        }
        animator.start()
    }
}
