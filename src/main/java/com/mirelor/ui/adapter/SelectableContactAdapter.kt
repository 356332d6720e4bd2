/*
 * Shows contacts ordered by sortKey, with section headers and index letters, lets rows toggle
 * selection, and tells a SelectionListener whether anything is selected. setData swaps in the list
 * reference and refreshes. An empty list shows one placeholder row. A first contact for which
 * isMe() is true shows its phone in a prompt row. Item rows report changes through itemCallback,
 * which rescans every contact and its details and then notifies the listener once.
 */
package com.mirelor.ui.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.contact.ui.ContactItemHolder
import com.mirelor.base.BaseActivity
import com.mirelor.ui.viewHolder.ContactTextHolder
import com.mirelor.ui.viewHolder.RegisterPromptViewHolder
import model.Contact

@SuppressLint("DefaultLocale")
class SelectableContactAdapter(private val activity: BaseActivity, private val allowEdit: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val viewTypeHeader = 0b11111111
    private val viewTypeItem = 0b00000001
    private val viewTypeName = 0b00000010
    /**
     * setData replaces this reference with the caller's list rather than filling a list of its
     * own.
     */
    private var data: List<Contact> = ArrayList()
    private var selectionListener: SelectionListener? = null

    fun setData(data: List<Contact>) {
        this.data = data
        this.notifyDataSetChanged()
    }

    interface SelectionListener {
        fun onSelectionChanged(selected: Boolean)
    }

    fun setSelectionListener(onItemClickListener: SelectionListener) {
        this.selectionListener = onItemClickListener
    }

    /**
     * Every row with an empty key gets "#", not only the first such row. Other rows get a header
     * at row 0 or wherever the key differs from the previous row: keys A, A, B give "A", null,
     * "B".
     */
    fun getSectionHeader(position: Int): String? {
        return if (data.isEmpty()) null
        else if (data[position].sortKey.isEmpty()) {
            "#"
        } else {
            if (position == 0) {
                data[position].sortKey.uppercase()
            } else {
                if (data[position].sortKey != data[position - 1].sortKey) {
                    data[position].sortKey.uppercase()
                } else null
            }
        }
    }

    fun getSectionLetter(position: Int): String {
        return if (data.isEmpty()) {
            ""
        } else if (data[position].sortKey.isEmpty()) {
            "#"
        } else {
            data[position].sortKey.uppercase()
        }
    }

    fun isSameSection(position: Int): Boolean {
        // Row 0, the last row and rows with an empty key give false; other rows compare their key
        // with the next row's key.
        return if (data.isEmpty() || position >= data.size - 1 || position == 0) {
            false
        } else {
            if (data[position].sortKey.isEmpty()) {
                false
            } else {
                data[position].sortKey == data[position + 1].sortKey
            }
        }
    }

    override fun getItemCount(): Int {
        return if (data.isEmpty()) {
            // One placeholder row stands in for an empty list.
            1
        }else{
            data.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (data.isEmpty()) {
            viewTypeHeader
        } else if (position == 0 && data[0].isMe()) {
            viewTypeName
        } else {
            viewTypeItem
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The placeholder row is only cast here; no text is bound to it.
        if (getItemViewType(position) == viewTypeHeader) {
            (holder as ContactTextHolder)
        } else if (getItemViewType(position) == viewTypeItem) {
            (holder as ContactItemHolder).bind(data[position], itemCallback, position)
        } else if (getItemViewType(position) == viewTypeName) {
            (holder as RegisterPromptViewHolder).bindText(data[position].phone)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == viewTypeHeader) {
            ContactTextHolder.create(activity, parent)
        } else if (viewType == viewTypeItem) {
            ContactItemHolder.create(activity)
        } else if (viewType == viewTypeName) {
            RegisterPromptViewHolder.create(activity, parent, allowEdit)
        } else {
            throw IllegalStateException("no match viewType")
        }
    }

    fun getData(): List<Contact> {
        return data
    }

    /**
     * Finds the first row whose uppercased letter, or "#" for an empty key, equals the given
     * letter. Returns -1 if no row matches, including when the list is empty.
     */
    fun getPositionForSection(letter: String): Int {
        for (i in data.indices) {
            val sortKey = getSectionLetter(i)
            if (letter == sortKey) {
                return i
            }
        }
        return -1
    }

    // Reports whether any contact, or any detail of a contact, is selected.
    private val itemCallback =
        object : ContactItemHolder.OnContactChangedListener {
            override fun onChanged(position: Int) {
                // Redraws the row that changed, then rescans the whole list to find the overall
                // selection state.
                this@SelectableContactAdapter.notifyItemChanged(position)
                for (contact: Contact in this@SelectableContactAdapter.getData()) {
                    // A contact counts as selected if it is selected itself or, when hasDetails()
                    // is true, if any of its details is selected. Null or empty details count as
                    // not selected.
                    val selected = if (contact.isSelected) {
                        true
                    } else {
                        if (contact.hasDetails()) {
                            if (contact.details == null || contact.details!!.isEmpty()){
                                false
                            } else if (contact.details!!.any {
                                    it.isSelected
                                }) {
                                true
                            }else{
                                false
                            }
                        }else{
                            false
                        }
                    }
                    // Stops at the first selected contact and reports true once. false is reported
                    // only after every contact has been checked. Nothing happens if no listener is
                    // set.
                    if (selected) {
                        selectionListener?.onSelectionChanged(true)
                        return
                    }
                }
                selectionListener?.onSelectionChanged(false)
            }
        }

    /**
     * Sets only the contact-level flag; details keep their state, and the SelectionListener is not
     * called here.
     */
    fun setAllSelected(selected: Boolean) {
        data.forEach {
            it.isSelected = selected
        }
        notifyDataSetChanged()
    }
}
