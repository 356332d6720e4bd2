/*
 * Shows a text with an optional icon. All three bind methods treat an icon resource of -1 as no
 * icon and hide the image. bindIconWithSize also sets the icon to a large or small square. The
 * factory inflates against the parent without attaching, so the parent's layout params apply.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.utils.ResourceHelper
import recyclerbase.BaseViewHolder

class IconTextViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {


    fun bindText(text: String) {
        // -1 is the no-icon value that the bind methods check.
        bindIcon(text, -1)
    }

    fun bindIcon(text: String, iconRes: Int) {
        getContentView().findViewById<TextView>(R.id.text).setText(text)
        if (-1 == iconRes) {
            getContentView().findViewById<ImageView>(R.id.icon).setVisibility(View.GONE)
        } else {
            getContentView().findViewById<ImageView>(R.id.icon).setVisibility(View.VISIBLE)
            // The icon is set as the view's background, not its image source, so it is drawn
            // stretched to the view's bounds.
            getContentView().findViewById<ImageView>(R.id.icon).setBackgroundResource(iconRes)
        }
    }

    /**
     * Unlike bindIcon, this also resizes the icon. On the early return for -1, the previous size
     * stays on the layout params while the icon is hidden.
     */
    fun bindIconWithSize(text: String, iconRes: Int, isLarge: Boolean) {
        getContentView().findViewById<TextView>(R.id.text).setText(text)
        if (-1 == iconRes) {
            getContentView().findViewById<ImageView>(R.id.icon).setVisibility(View.GONE)
            return
        }
        getContentView().findViewById<ImageView>(R.id.icon).setVisibility(View.VISIBLE)
        getContentView().findViewById<ImageView>(R.id.icon).setBackgroundResource(iconRes)
        val size: Int
        if (isLarge) {
            size = ResourceHelper.getDimensionPixelSize2(R.dimen.icon_huge2)
        } else {
            size = ResourceHelper.getDimensionPixelSize2(R.dimen.icon_small)
        }
        // The cast requires the icon's parent in cell_icon_text to be a LinearLayout; with any
        // other parent it throws ClassCastException.
        val icon_params: LinearLayout.LayoutParams =
            getContentView().findViewById<ImageView>(R.id.icon).getLayoutParams() as LinearLayout.LayoutParams
        icon_params.width = size
        icon_params.height = size
        // Setting the params back requests a new layout, which makes the size change take effect.
        getContentView().findViewById<ImageView>(R.id.icon).setLayoutParams(icon_params)
    }


    companion object Factory {
        fun create(activity: BaseActivity, parent: ViewGroup): IconTextViewHolder {
            val contentView: View = LayoutInflater.from(activity).inflate(
                R.layout.cell_icon_text,
                parent,
                false
            )
            return IconTextViewHolder(
                activity,
                contentView
            )
        }
    }
}
