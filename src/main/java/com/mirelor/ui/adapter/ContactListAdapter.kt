/*
 * Shows contacts ordered by sortKey in a RecyclerView, with a section header and an index letter
 * taken from each row's sortKey. setData rebuilds the backing list, puts up to two prompt entries
 * in front when the session is not logged in or not registered, and then refreshes the whole list.
 * Row positions match data indices directly. When the list holds exactly one entry, one extra row
 * past the data shows the empty-contacts text. Item rows are bound with the side bar callback and
 * the indexer, so setIndexer must receive a non-null value before any item row is bound.
 */
package com.mirelor.ui.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.greendao.entry.ContactEntity
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.viewHolder.ContactTextHolder
import com.mirelor.ui.viewHolder.RegisterPromptViewHolder
import com.mirelor.utils.AppConstants
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.AccountInfoCallback
import com.mirelor.widget.SectionIndexer
import unnamed.LetterViewHolder

class ContactListAdapter(private val activity: BaseActivity, private val allowEdit: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Returns false for row 0, and true for position 1, for a two-entry list, or for position ==
     * data.size. Otherwise it compares this row's key with the next row's key: keys [x, y, A, A]
     * at position 2 give true. An empty key gives false.
     */
    fun isSameSection(position: Int): Boolean {
        if (position == 0 ) {
            return false
        }else{
            if(data.size == 2 || position == data.size || position == 1){
                return true
            }else{
                if(data[position].sortKey.isNotEmpty()){
                    try {
                        // On the last row, data[position + 1] is out of range; the exception is
                        // swallowed and the method falls through to false.
                        return data[position].sortKey == data[position + 1].sortKey
                    }catch (ignored:Exception){

                    }
                }
                return false
            }

        }
    }

    // A single entry gets an extra row for the empty-state text.
    override fun getItemCount(): Int {
        var size = data.size
        if (size == 1) {
            size++
        }
        // An empty list stays at zero rows, so no empty-state row appears.
        return size
    }

    @SuppressLint("DefaultLocale")
    fun getSectionHeader(position: Int): String? {
        // Row 0 has no previous row to compare with, so its key is always used as the header.
        return if (position == 0) {
            data[position].sortKey.toString().uppercase()
        } else if (position == 1 && data.size == 1) {
            null
        } else if (data[position].sortKey.isEmpty()) {
            "#"
        } else {
            // A header appears only where the key changes. With keys B, B, C, position 1 gives
            // null and position 2 gives "C".
            if (data[position].sortKey != data[position - 1].sortKey) {
                data[position].sortKey.toString().uppercase()
            } else null
        }
    }

    @SuppressLint("DefaultLocale")
    fun getSectionLetter(position: Int): String {
        // The extra row gets "", so getPositionForSection cannot match it.
        return if (position == 1 && data.size == 1) {
            ""
        } else if (data[position].sortKey.isEmpty()) {
            "#"
        } else {
            data[position].sortKey.toString().uppercase()
        }
    }

    /**
     * Only the extra row for a one-entry list uses the header type; every data row uses the item
     * type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            viewTypeItem
        } else if (position == 1
            && data.size == 1
        ) {
            viewTypeHeader
        } else {
            viewTypeItem
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // indexer!! throws if setIndexer was never called with a non-null value.
        if (getItemViewType(position) == viewTypeHeader) {
            (holder as ContactTextHolder).bindText(ResourceHelper.getString2(R.string.ContactsEmpty))
        } else if (getItemViewType(position) == viewTypeItem) {
            (holder as LetterViewHolder).bind(
                data[position],
                sideBarListener,
                position,
                indexer!!
            )
        } else if (getItemViewType(position) == viewTypeName) {
            (holder as RegisterPromptViewHolder).bindText(data[position].name)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == viewTypeHeader) {
            ContactTextHolder.create(
                activity, parent
            )
        } else if (viewType == viewTypeItem) {
            LetterViewHolder.create(
                activity
            )
        } else if (viewType == viewTypeName) {
            RegisterPromptViewHolder.create(
                activity, parent, allowEdit
            )
        } else {
            // Any view type that is not handled above fails fast here.
            throw IllegalStateException("no match viewType")
        }
    }

    /**
     * Returns the backing list itself, so changes made through it are not announced to the
     * RecyclerView.
     */
    fun getData(): MutableList<ContactEntity> {
        return data
    }

    /**
     * "*" matches the first row whose raw key equals the default sort key, which is the key that
     * setData gives the prompt entries. Other letters are compared with getSectionLetter, so they
     * must be uppercase or "#". Returns -1 if no row matches.
     */
    fun getPositionForSection(letter: String): Int {
        for (i in data.indices) {
            val sortKey = data[i].sortKey
            if ("*" == letter &&
                AppConstants.SortKeyProvider.getDefaultSortKey() == sortKey) {
                return i
            } else if (letter == getSectionLetter(i)) {
                return i
            }
        }
        return -1
    }

    fun setSideBar(sideBar: AccountInfoCallback?) {
        // The wrapper is handed to each item row when it is bound, so rows bound before this call
        // do not receive it.
        this.sideBarListener = SideBarCallback(
            sideBar, this
        )
    }

    class SideBarCallback(
        private val callback: AccountInfoCallback?,
        private val adapter: ContactListAdapter
    ) : LetterViewHolder.SideBarListener {
        override fun onPositionSelected(position: Int) {
            // Redraws only the row that the side bar selected.
            adapter.notifyItemChanged(position)
        }

        override fun getSideBar(): AccountInfoCallback? {
            return callback
        }

    }

    private val viewTypeHeader = 0b11111111
    private val viewTypeItem = 0b00000001
    private val viewTypeName = 0b00000010
    private val data: MutableList<ContactEntity> = ArrayList()

    private var indexer: SectionIndexer<ContactEntity>? = null
    fun setIndexer(indexer: SectionIndexer<ContactEntity>?) {
        this.indexer = indexer
    }

    private var sideBarListener: LetterViewHolder.SideBarListener? = null

    fun setData(data: List<ContactEntity>) {
        // Each insert goes to index 0. When neither the logged-in nor the registered check passes,
        // the order is invite, then tips, then the given contacts.
        this.data.clear()
        if (!PingMeApplication.instance.userSessionManager.isLoggedIn()){
            val tipsEntry = ContactEntity()
            tipsEntry.sortKey = AppConstants.SortKeyProvider.getDefaultSortKey()
            tipsEntry.name = String.format(ResourceHelper.getString2(R.string.ContactsRegisterTips), ResourceHelper.getString2(
                R.string.app_name))

            this.data.add(0,tipsEntry)
        }

        if(!PingMeApplication.instance.userSessionManager.isRegistered()){
            val inviteEntry = ContactEntity()
            inviteEntry.sortKey = AppConstants.SortKeyProvider.getDefaultSortKey()
            inviteEntry.name = ResourceHelper.getString2(R.string.ContactsRegisterFriends)

            this.data.add(0,inviteEntry)
        }
        this.data.addAll(data)
        // A full refresh is used because the whole list was replaced.
        notifyDataSetChanged()
    }

}
