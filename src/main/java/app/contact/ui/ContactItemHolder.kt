/*
 * Renders one contact row with a select toggle and a name. When the contact is expanded, it also
 * shows a nested list of its sub-contacts, built inside the list container. Clicks change the
 * Contact or ContactDetail objects in place and then report the row position through
 * OnContactChangedListener; bind itself only reads the model. A group with more than one
 * sub-contact is handled specially: tapping its name expands or collapses it, and tapping select
 * pushes the group's new selection down to every sub-contact.
 */
package app.contact.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.coorchice.library.SuperTextView
import com.coorchice.library.utils.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.ScreenUtils
import model.Contact
import model.ContactDetail
import recyclerbase.BaseViewHolder

class ContactItemHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {
    /**
     * The position passed back is the one captured at the last bind of this holder.
     */
    fun interface OnContactChangedListener {
        fun onChanged(position: Int)
    }

    companion object Factory {
        fun create(activity: BaseActivity): ContactItemHolder {
            val view = LayoutInflater.from(activity).inflate(2131493028, null)
            return ContactItemHolder(activity, view)
        }
    }

    /**
     * The adjusters are attached once per holder here, rather than on every bind.
     */
    init {
        itemView.findViewById<SuperTextView>(R.id.select).addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor2(2131099727)))
        itemView.findViewById<SuperTextView>(R.id.name).addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor2(2131099727)))
    }

    fun bind(contact: Contact, changedListener: OnContactChangedListener?, position: Int) {
        LogUtils.i("ContactVO : $contact")
        itemView.findViewById<SuperTextView>(R.id.name).setShowState(true)
        itemView.findViewById<SuperTextView>(R.id.select).setShowState(true)
        // selected is tested first, so a contact that is both selected and expanded still shows
        // the tinted 2131558910 icon; only an expanded, unselected contact hides the select view.
        if(contact.selected) {
            itemView.findViewById<SuperTextView>(R.id.select).setDrawable(2131558910)
            itemView.findViewById<SuperTextView>(R.id.select).setDrawableTint(ResourceHelper.getColor2(2131099674))
        } else if(contact.expanded){
            itemView.findViewById<SuperTextView>(R.id.select).setShowState(false)
        } else {
            itemView.findViewById<SuperTextView>(R.id.select).setShowState(true)
            itemView.findViewById<SuperTextView>(R.id.select).setDrawable(2131558961)
            itemView.findViewById<SuperTextView>(R.id.select).setDrawableTint(ResourceHelper.getColor2(2131099668))
        }

        itemView.findViewById<SuperTextView>(R.id.name).text = contact.name
        if(contact.hasIcon) {
            itemView.findViewById<SuperTextView>(R.id.name).setShowState(true)
            itemView.findViewById<SuperTextView>(R.id.name).setDrawable(ScreenUtils.getCheckIcon())
        } else {
            itemView.findViewById<SuperTextView>(R.id.name).setShowState(false)
        }
        // Both click listeners are reassigned on every bind, so they capture the current contact
        // and position.
        itemView.findViewById<SuperTextView>(R.id.name).setOnClickListener {
            onNameClicked(contact, changedListener, position, it)
        }
        itemView.findViewById<SuperTextView>(R.id.select).setOnClickListener {
            onSelectClicked(contact, changedListener, position, it)
        }
        // The sub-rows are rebuilt from scratch on each bind. The container is cleared first so a
        // recycled holder drops rows left by another contact, and each detail gets a freshly
        // inflated 2131493024 view with width -1 (MATCH_PARENT) and height from dimension
        // 2131165256.
        if(contact.expanded && contact.subContacts?.isNotEmpty() == true) {
            itemView.findViewById<LinearLayout>(R.id.list).removeAllViews()
            val params = LinearLayout.LayoutParams(-1, ResourceHelper.getDimensionPixelSize2(2131165256))
            contact.subContacts!!.forEach { detail ->
                val view = LayoutInflater.from(activity).inflate(2131493024, null)
                view.findViewById<LinearLayout>(R.id.item).let { itemSlot ->
                    itemSlot.findViewById<SuperTextView>(R.id.name).setShowState(true)
                    itemSlot.findViewById<SuperTextView>(R.id.select).setShowState(true)
                    // Each sub-row view is new, so these adjusters are added once per view; they
                    // use color 2131099726, while the parent row uses 2131099727.
                    itemSlot.findViewById<SuperTextView>(R.id.name).addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor2(2131099726)))
                    itemSlot.findViewById<SuperTextView>(R.id.select).addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor2(2131099726)))
                    itemSlot.findViewById<SuperTextView>(R.id.name).text = detail.name
                    if(detail.hasIcon) {
                        itemSlot.findViewById<SuperTextView>(R.id.name).setShowState(true)
                        itemSlot.findViewById<SuperTextView>(R.id.name).setDrawable(ScreenUtils.getCheckIcon())
                    } else {
                        itemSlot.findViewById<SuperTextView>(R.id.name).setShowState(false)
                    }
                    if(detail.selected) {
                        itemSlot.findViewById<SuperTextView>(R.id.select).setDrawable(2131558910)
                        itemSlot.findViewById<SuperTextView>(R.id.select).setDrawableTint(ResourceHelper.getColor2(2131099674))
                    } else {
                        itemSlot.findViewById<SuperTextView>(R.id.select).setDrawable(2131558961)
                        itemSlot.findViewById<SuperTextView>(R.id.select).setDrawableTint(ResourceHelper.getColor2(2131099668))
                    }
                    itemSlot.findViewById<SuperTextView>(R.id.name).setOnClickListener {
                        onSubNameClicked(detail, changedListener, position, it)
                    }
                    itemSlot.findViewById<SuperTextView>(R.id.select).setOnClickListener {
                        onSubSelectClicked(detail, changedListener, position, it)
                    }
                }
                itemView.findViewById<LinearLayout>(R.id.list).addView(view, params)
            }
        } else {
            // A collapsed contact, or one with null or empty subContacts, ends with an empty
            // sub-list.
            itemView.findViewById<LinearLayout>(R.id.list).removeAllViews()
        }
    }

    /**
     * A group counts as expandable only with at least two sub-contacts; a plain contact or a group
     * of one just toggles selected. Expanding clears the parent's selection. Collapsing sets it to
     * true if any sub-contact is selected and leaves it unchanged otherwise. Example: an expanded
     * group with 3 subs, 1 of them selected, ends collapsed and selected after a tap.
     */
    private fun onNameClicked(contact: Contact, changedListener: OnContactChangedListener?, position: Int, view: View) {
        if(contact.isGroup && contact.subContacts?.isNotEmpty() == true && contact.subContacts!!.size > 1) {
            contact.expanded = !contact.expanded
            if(!contact.expanded) {
                if(contact.subContacts!!.any { it.selected }) {
                    contact.selected = true
                }
            } else {
                contact.selected = false
            }
            changedListener?.onChanged(position)
        } else {
            contact.selected = !contact.selected
            changedListener?.onChanged(position)
        }
    }
    /**
     * For an expandable group, the parent's new flag is copied to every sub-contact. Tapping an
     * unselected group of 3 selects all 3, and tapping again clears all 3.
     */
    private fun onSelectClicked(contact: Contact, changedListener: OnContactChangedListener?, position: Int, view: View) {
        if(contact.isGroup && contact.subContacts?.isNotEmpty() == true && contact.subContacts!!.size > 1) {
            contact.selected = !contact.selected
            contact.subContacts?.forEach {
                it.selected = contact.selected
            }
            changedListener?.onChanged(position)
        } else {
            contact.selected = !contact.selected
            changedListener?.onChanged(position)
        }
    }
    /**
     * Only the detail's own flag flips; the parent's selected flag is not recomputed. The parent
     * row's position is reported, and rebinding that row rebuilds its sub-rows.
     */
    private fun onSubNameClicked(detail: ContactDetail, changedListener: OnContactChangedListener?, position: Int, view: View) {
        detail.selected = !detail.selected
        changedListener?.onChanged(position)
    }

    private fun onSubSelectClicked(detail: ContactDetail, changedListener: OnContactChangedListener?, position: Int, view: View) {
        detail.selected = !detail.selected
        changedListener?.onChanged(position)
    }
}
