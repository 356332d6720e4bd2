/*
 * Builds one settings row with a left icon and title on a SuperTextView, an optional spacer, and a
 * right-hand drawable with matching padding. bindResource resolves a string resource and calls
 * bindText, which calls bindTextAndIcon with no icon, so all three end in the same method. Taps on
 * the text go to the caller's ViewClickListener.
 */
package com.mirelor.ui.viewHolder

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.ResourceHelper.Companion.getDimensionPixelSize2
import com.mirelor.utils.ResourceHelper.Companion.getDrawable2
import com.mirelor.utils.ResourceHelper.Companion.getString2
import com.mirelor.widget.ViewClickListener
import recyclerbase.BaseViewHolder

class SettingItemViewHolder(activity: BaseActivity, view: View) :
    BaseViewHolder(activity, view) {
    init {
        // The adjuster is added once per holder, so rebinding does not add more.
        view.findViewById<SuperTextView>(R.id.text).addAdjuster(RippleRevealAdjuster(2131099727))
    }

    fun bindResource(
        leftDrawable: Int,
        contentStringRes: Int,
        isNeedSpace: Boolean,
        clickListener: ViewClickListener
    ) {
        val content: String = getString2(contentStringRes)
        bindText(leftDrawable, content, isNeedSpace, clickListener)
    }

    fun bindText(
        leftDrawable: Int,
        title: String,
        isNeedSpace: Boolean,
        clickListener: ViewClickListener
    ) {
        bindTextAndIcon(leftDrawable, title, isNeedSpace, null, clickListener)
    }

    fun bindTextAndIcon(
        leftDrawable: Int,
        title: String,
        isNeedSpace: Boolean,
        iconDrawable: Drawable?,
        clickListener: ViewClickListener
    ) {
        // The divider is always made visible and the spacer follows isNeedSpace, so both are reset
        // for recycled rows on each bind.
        view.findViewById<View>(R.id.divide).visibility = View.VISIBLE
        view.findViewById<LinearLayout>(R.id.space).visibility =
            if (isNeedSpace) View.VISIBLE else View.GONE

        view.findViewById<SuperTextView>(R.id.text).text = title
        view.findViewById<SuperTextView>(R.id.text).setDrawable(getDrawable2(leftDrawable))
        // Without a custom icon, a default "more" arrow is shown on the right
        if (iconDrawable == null) {
            // Width, height and right padding all use the same dimension, so the default drawable
            // is square.
            view.findViewById<SuperTextView>(R.id.text)
                .setDrawable2Width(getDimensionPixelSize2(2131165229).toFloat())
            view.findViewById<SuperTextView>(R.id.text)
                .setDrawable2Height(getDimensionPixelSize2(2131165229).toFloat())
            view.findViewById<SuperTextView>(R.id.text).setDrawable2(getDrawable2(2131558415))
            view.findViewById<SuperTextView>(R.id.text).setPadding(
                getDimensionPixelSize2(2131165207),
                0, getDimensionPixelSize2(2131165229),
                0
            )
        } else {
            // A supplied icon gets separate width and height dimensions and a different right
            // padding. The left padding is the same in both branches.
            view.findViewById<SuperTextView>(R.id.text)
                .setDrawable2Width(getDimensionPixelSize2(2131165204).toFloat())
            view.findViewById<SuperTextView>(R.id.text)
                .setDrawable2Height(getDimensionPixelSize2(2131165244).toFloat())
            view.findViewById<SuperTextView>(R.id.text).setDrawable2(iconDrawable)
            view.findViewById<SuperTextView>(R.id.text).setPadding(
                getDimensionPixelSize2(2131165207),
                0, getDimensionPixelSize2(2131165208),
                0
            )
        }

        // The listener receives the tapped text view, and the handler is replaced on each bind.
        view.findViewById<SuperTextView>(R.id.text)
            .setOnClickListener { view -> dispatchClick(clickListener, view) }
    }

    private fun dispatchClick(clickListener: ViewClickListener, view: View) {
        clickListener.onClick(view)
    }

    companion object {
        fun create(activity: BaseActivity): SettingItemViewHolder {
            // The layout is inflated without a parent, so layout attributes on its XML root are
            // not applied by inflation.
            val itemView = LayoutInflater.from(activity).inflate(2131493060, null)
            return SettingItemViewHolder(activity, itemView)
        }
    }
}
