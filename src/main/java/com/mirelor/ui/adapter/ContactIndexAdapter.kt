/*
 * Backs an alphabetical contact list with a letter index. setData places a notice entry with the
 * default sort key first, adds the given contacts in their order, and refreshes the whole list.
 * Before any data is set, the adapter reports one row of the header type, which shows a fixed text
 * string. After that, every row is a contact bound with the click listener. The letter helpers
 * compare the sortKey of neighbouring rows to find where sections start, and getPositionForLetter
 * maps an index letter back to the first matching row.
 */
package com.mirelor.ui.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.greendao.entry.ContactEntity
import com.mirelor.ui.viewHolder.CloudContactViewHolder
import com.mirelor.ui.viewHolder.ContactTextHolder
import com.mirelor.ui.viewHolder.IconTextViewHolder
import com.mirelor.utils.AppConstants
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.OnItemClickListener2
import java.util.Locale

class ContactIndexAdapter(private val activity: BaseActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Must be set through setItemClickListener before any contact row is bound; binding reads this
     * lateinit and throws if it is still unset.
     */
    lateinit var itemListener: OnItemClickListener2<ContactEntity>

    fun setItemClickListener(listener: OnItemClickListener2<ContactEntity>) {
        itemListener = listener
    }

    /**
     * Used only while items is empty; its value just has to differ from typeItem.
     */
    private val typeHeader = 0xff

    private val typeItem = 1

    private val items = mutableListOf<ContactEntity>()

    /**
     * 返回指定位置的字母
     */
    @SuppressLint("DefaultLocale")
    fun getLetterAt(position: Int): String {
        if (items.isEmpty()) return ""
        // Empty list gives "", an empty sortKey gives "#", and any other key is upper-cased, e.g.
        // "b" becomes "B".
        return if (items[position].sortKey.isEmpty()) "#" else items[position].sortKey.toString()
            .uppercase(Locale.getDefault())
    }

    /**
     * 返回区域头信息
     */
    @SuppressLint("DefaultLocale")
    fun getSectionHeader(position: Int): String? {
        // Returns a header only at the first row of each run of equal keys; e.g. keys A, A, B give
        // "A", null, "B". Empty keys always give "#", even when repeated, and the neighbour
        // comparison is case-sensitive.
        if (items.isEmpty())
            return null
        else if (items[position].sortKey.isEmpty())
            return "#"
        else if (position == 0)
            return items[position].sortKey.toString()
                .uppercase(Locale.getDefault())
        else {
            val current = items[position].sortKey.toString()
            val previous = items[position - 1].sortKey.toString()
            return if (current == previous) null else current.uppercase(Locale.getDefault())
        }
    }

    fun isSameLetterAsNext(position: Int): Boolean {
        // Row 0 and the last row always report false; once setData has run, row 0 is the notice
        // entry.
        return if (items.isEmpty() || position >= items.size - 1 || position == 0) {
            false
        } else {
            if (items[position].sortKey.isEmpty())
                false
            else items[position].sortKey == items[position + 1].sortKey
        }
    }

    override fun getItemCount(): Int {
        // One placeholder row before setData so the header text can show; after setData the notice
        // entry alone keeps items non-empty.
        return if (items.isEmpty()) 1 else items.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (items.isEmpty()) typeHeader else typeItem
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == typeHeader) {
            (holder as ContactTextHolder).bindText(
                ResourceHelper.getString2(
                    R.string.str_where_our_contact
                )
            )
        } else if (getItemViewType(position) == typeItem) {
            (holder as CloudContactViewHolder).bind(items[position], itemListener, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            typeHeader -> {
                ContactTextHolder.create(activity, parent)
            }

            typeItem -> {
                CloudContactViewHolder.create(activity)
            }
            else -> {
                throw IllegalStateException("no match viewType")
            }
        }

    }

    // 根据字母查询位置
    fun getPositionForLetter(letter: String): Int {
        // Linear scan for the first row whose sortKey equals the letter exactly, so the case must
        // match; "*" also matches the default sort key, which the notice entry at index 0 carries.
        // Returns -1 when nothing matches.
        val itemCount = items.size
        for (i in 0 until itemCount) {
            val sectionLetter = items[i].sortKey
            if ("*" == letter && AppConstants.SortKeyProvider.defaultSortKey() == sectionLetter) {
                return i
            }
            if (letter == sectionLetter) {
                return i
            }
        }
        return -1
    }

    fun setData(data: MutableList<ContactEntity>) {
        items.clear()
        // Built with the default sort key so it answers to the "*" index entry, and inserted ahead
        // of the caller's data.
        val phoneContact = ContactEntity().apply {
            this.sortKey = AppConstants.SortKeyProvider.defaultSortKey()
            name = String.format(
                ResourceHelper.getString2(R.string.contacts_notic),
                ResourceHelper.getString2(R.string.app_name)
            )
        }
        items.add(0, phoneContact)
        items.addAll(data)
        notifyDataSetChanged()
    }
}
