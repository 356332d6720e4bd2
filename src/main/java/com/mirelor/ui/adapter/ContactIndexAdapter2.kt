/*
 * Feeds a contact list to a RecyclerView, putting up to two prompt rows ahead of the caller's
 * contacts. updateData rebuilds items and redraws every row. getItemViewType chooses the row kind
 * from the position and the first two items, and onCreateViewHolder and onBindViewHolder switch on
 * the same three values. The section helpers compare neighbouring sortKey values, which is how an
 * index bar maps letters to rows. Row taps reach IndexBarBinder, which forwards them to the
 * ItemClickListener.
 */
package com.mirelor.ui.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.viewHolder.ContactTextHolder
import com.mirelor.ui.viewHolder.ContactViewHolder
import com.mirelor.ui.viewHolder.RegisterPromptViewHolder
import com.mirelor.utils.AppConstants
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.AccountInfoCallback
import model.Contact
import recyclerbase.BaseViewHolder

class ContactIndexAdapter2(
    private val activity: BaseActivity,
    private val showPhoneNumbers: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * 255 marks the placeholder row shown when items holds exactly one entry, 1 a contact row and
     * 2 a RegisterPromptViewHolder row.
     */
    private val viewTypeTitle = 0b11111111
    private val viewTypeContact = 0b1
    private val viewTypePhone = 0b10

    val items: MutableList<Contact> = ArrayList()

    fun getData(): MutableList<Contact> = items

    private var itemClickListener: ItemClickListener? = null
    private var indexListener: ContactViewHolder.ContactActionListener? = null

    /**
     * Each prompt is inserted at index 0, so when both apply the register tip comes first and the
     * invite row second, followed by data in its given order. Both prompts use the default name as
     * sortKey, which findPositionForLetter matches for "*".
     */
    fun updateData(data: List<Contact>) {
        items.clear()

        val app = PingMeApplication.instance
        if (!app.userSessionManager.isRegistered) {
            val contact = Contact()
            contact.sortKey = AppConstants.getDefaultName()
            contact.name = String.format(
                ResourceHelper.getString(R.string.invite_app_brief),
                ResourceHelper.getString(com.mirelor.R.string.app_name)
            )
            items.add(0, contact)
        }
        if (app.userSessionManager.isVerified) {
            //add register tips
            val contact = Contact()
            contact.sortKey = AppConstants.getDefaultName()
            contact.name = ResourceHelper.getString2(R.string.register)
            items.add(0, contact)
        }

        items.addAll(data)
        notifyDataSetChanged()
    }

    fun setItemClickListener(onItemClick: ItemClickListener) {
        itemClickListener = onItemClick
    }

    @SuppressLint("DefaultLocale")
    fun getSectionHeader(position: Int): String? {
        var key: String? = null
        if (position == 0) {
            key = items[position].sortKey.toString().uppercase()
        } else if (position == 1 && items.size == 1) {
        } else if (items[position].sortKey.isEmpty()) {
            key = "#"
        } else if (items[position].sortKey != items[position-1].sortKey) {
            key = items[position].sortKey.toString().uppercase()
        }
        return key
    }

    fun getSectionLetter(position: Int): String {
        return if (position == 1 && items.size == 1) {
            ""
        } else if (items[position].sortKey.isEmpty()) "#"
        else items[position].sortKey.toString().uppercase()
    }

    /**
     * Row 0 is never joined to the next row. A two-item list, position 1 or position == items.size
     * always is, and an empty key never is. Otherwise the key is compared with the next one; at
     * the last index that lookup throws and is caught, giving false.
     */
    fun isSameSectionAsNext(position: Int): Boolean {
        if (position == 0) {
            return false
        }
        if (items.size == 2 || position == items.size || position == 1) {
            return true
        }

        if (items[position].sortKey.isEmpty()) return false
        try {
            return items[position].sortKey == items[position + 1].sortKey
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * With exactly one item an extra row is reported, so position 1 can show the no-contacts text.
     * An empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return if (items.size == 1) 2 else items.size
    }

    /**
     * Only positions 0 and 1 can be phone rows, decided by isPhoneEntry; every later position is a
     * contact row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            if (items[0].isPhoneEntry()) viewTypePhone
            else viewTypeContact
        } else if (position == 1 && items.size == 1) {
            viewTypeTitle
        } else if (position == 1 && items[1].isPhoneEntry()) viewTypePhone
        else viewTypeContact
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == viewTypeTitle) {
            val viewHolder: ContactTextHolder = holder as ContactTextHolder
            viewHolder.bindText(ResourceHelper.getString2(R.string.no_contacts))
        } else if (viewType == viewTypeContact) {
            val viewHolder: ContactViewHolder = holder as ContactViewHolder
            viewHolder.bindContact(items[position], indexListener, position)
        } else if (viewType == viewTypePhone) {
            val viewHolder: RegisterPromptViewHolder = holder as RegisterPromptViewHolder
            viewHolder.bindText(items[position].phone)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: BaseViewHolder
        if (viewType == viewTypeTitle) {
            viewHolder = ContactTextHolder.create(activity, parent)
        } else if (viewType == viewTypeContact) {
            viewHolder = ContactViewHolder.create(activity)
        } else if (viewType == viewTypePhone) {
            viewHolder = RegisterPromptViewHolder.create(activity, parent, showPhoneNumbers)
        } else {
            throw IllegalStateException("no match viewType")
        }
        return viewHolder
    }

    /**
     * Returns the first matching index, or -1. For "*" an item whose sortKey equals the default
     * name matches, which selects the prompt rows added in updateData.
     */
    fun findPositionForLetter(letter: String): Int {
        for (index in items.indices) {
            val indexLetter = items[index].sortKey
            if ("*" == letter && AppConstants.getDefaultName() == indexLetter) {
                return index
            }
            if (letter == getSectionLetter(index)) {
                return index
            }
        }
        return -1
    }

    /**
     * Until this is called, bindContact receives a null listener.
     */
    fun setAccountInfoCallback(callback: AccountInfoCallback?) {
        indexListener = IndexBarBinder(callback, this)
    }

    class IndexBarBinder(
        private val accountCallback: AccountInfoCallback?,
        private val adapter: ContactIndexAdapter2
    ) : ContactViewHolder.ContactActionListener {
        /**
         * Redraws the tapped row first, then passes the same position to the click listener if one
         * is set.
         */
        override fun onChildSelected(item: Int) {
            adapter.notifyItemChanged(item)
            val wrappedListener = adapter.itemClickListener
            wrappedListener?.onItemClick(item)
        }

        override fun getCallback(): AccountInfoCallback? {
            return accountCallback
        }
    }

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }
}
