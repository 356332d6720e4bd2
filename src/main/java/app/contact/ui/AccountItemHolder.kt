/*
 * Inflates and binds one account row, a single SuperTextView showing the account's display name
 * from ContactGroupNames. bind sets two decorations: the second drawable appears only on row 0,
 * and the first appears only when the display name equals the given name. Clicks hand the raw
 * account string back to the caller, not the display name. Factory.create inflates layout
 * 2131493070 before the constructor's init attaches the ripple adjuster, so holders should come
 * from there.
 */
package app.contact.ui

import android.view.LayoutInflater
import android.view.View
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.ContactGroupNames
import com.mirelor.utils.ResourceHelper
import recyclerbase.BaseViewHolder

class AccountItemHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {
    fun interface OnAccountClickListener {
        fun onClick(group: String)
    }

    companion object Factory {
        fun create(activity: BaseActivity): AccountItemHolder {
            // With a null parent, the root's layout parameters from the XML are not applied at
            // inflation.
            val view = LayoutInflater.from(activity).inflate(2131493070, null)
            return AccountItemHolder(activity, view)
        }
    }

    init {
        itemView.findViewById<SuperTextView>(R.id.account).addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor2(2131099727)))
    }

    /**
     * Both show states are set on every call, in each branch, so a reused holder never keeps the
     * first-row or current-account marks of an earlier row.
     */
    fun bind(account: String, onClickListener: OnAccountClickListener, pos: Int, name: String) {
        val display = ContactGroupNames.toDisplayName(account)
        itemView.findViewById<SuperTextView>(R.id.account).setShowState(true)
        itemView.findViewById<SuperTextView>(R.id.account).setShowState2(true)
        if(pos == 0) {
            itemView.findViewById<SuperTextView>(R.id.account).setShowState2(true)
            itemView.findViewById<SuperTextView>(R.id.account).setDrawable2(ResourceHelper.getDrawable2(2131558417))
        } else {
            itemView.findViewById<SuperTextView>(R.id.account).setShowState2(false)
        }
        if(display == name) {
            itemView.findViewById<SuperTextView>(R.id.account).setShowState(true)
            itemView.findViewById<SuperTextView>(R.id.account).setDrawable(ResourceHelper.getDrawable2(2131099674))
        } else {
            itemView.findViewById<SuperTextView>(R.id.account).setShowState(false)
        }
        itemView.findViewById<SuperTextView>(R.id.account).text = display
        // The listener is replaced on each bind, so it always reports the account of the latest
        // binding.
        itemView.findViewById<SuperTextView>(R.id.account).setOnClickListener {
            onAccountClicked(onClickListener, account, it)
        }
    }

    private fun onAccountClicked(onClickListener: OnAccountClickListener, account: String, view: View) {
        onClickListener.onClick(account)
    }

}
