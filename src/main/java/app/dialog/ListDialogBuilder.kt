/*
 * Collects a title and list rows through chained setters. create() then inflates a dialog with one
 * tappable text row per item, plus a trailing cancel row. Tapping any row runs that item's
 * listener with the tapped view and then dismisses the dialog. A blank title hides the whole
 * header block. The returned dialog is not shown; the caller shows it.
 */
package app.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.BottomDialog
import com.mirelor.widget.ListItem
import com.mirelor.widget.ViewClickListener
import logging.Logger

class ListDialogBuilder(private val context: Context) {
    private var title = ""
    private val items = arrayListOf<ListItem>()

    fun addItem(item: ListItem): ListDialogBuilder {
        this.items.add(item)
        return this
    }

    /**
     * The string resource is resolved right away, so a later setTitle(String) call replaces it.
     */
    fun setTitle(@StringRes i: Int): ListDialogBuilder {
        return setTitle(ResourceHelper.getString2(i))
    }

    fun setTitle(title: String): ListDialogBuilder {
        this.title = title
        return this
    }

    /**
     * The item's listener runs first and the dismiss follows, whatever the listener does.
     */
    private fun onItemClick(item: ListItem, dialog: BottomDialog, view: View) {
        item.type.onClick(view)
        dialog.dismiss()
    }

    fun create(): BottomDialog {
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val dialog = BottomDialog(context)
        val layout = inflater.inflate(R.layout.item_list_dialog, null)
        dialog.addContentView(
            layout,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        val header = layout.findViewById<LinearLayout>(R.id.header)
        if (StringUtils.isBlank(title)) {
            header.visibility = View.GONE
        } else {
            header.visibility = View.VISIBLE
            layout.findViewById<TextView>(com.mirelor.R.id.message).text = title
        }
        // The rows added to content are the caller's items followed by a cancel row. Because they
        // form a new list, items itself is left unchanged, and each create() call adds exactly one
        // cancel row. That row's listener only logs, and the dialog then dismisses like any other
        // row.
        val content = layout.findViewById<LinearLayout>(R.id.content)

        //必选增加取消按钮
        val rows = items + ListItem(com.mirelor.R.string.cancel, object : ViewClickListener {
            override fun onClick(view: View?) {
                Logger.log("cancel even")
            }
        })
        // Every row fills the width and takes its height from the text_item_height dimension.
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ResourceHelper.getDimensionPixelSize2(R.dimen.text_item_height)
        )
        rows.forEach { item ->
            val itemView = inflater.inflate(R.layout.item_list_dialog_content, null)
            val itemTextView = itemView.findViewById<SuperTextView>(com.mirelor.R.id.content)
            itemTextView.setTextColor(ResourceHelper.getColor2(R.color.colorTextColorMain))
            itemTextView.addAdjuster(RippleRevealAdjuster(R.color.color_item_hover_bg))
            itemTextView.text = item.title
            // A checked row replaces the main text colour set above with the primary colour.
            if (item.checked) {
                itemTextView.setTextColor(ResourceHelper.getColor2(R.color.colorPrimary))

            }
            itemTextView.setOnClickListener { view -> onItemClick(item, dialog, view) }
            content.addView(itemView, params)
        }
        content.postInvalidate()
        return dialog
    }

}
