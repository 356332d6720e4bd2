/*
 * Shows one of three states. There is a single not-found row when there are neither call records
 * nor contact matches; otherwise it shows either the contact matches for the current search key or
 * the call records. Matches win whenever there are any, and the records show only while the match
 * list is empty. setItems replaces the records and clears the matches, setSearchResults replaces
 * the matches and key, and removeItem deletes one record.
 */
package com.mirelor.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.base.BaseActivity
import com.mirelor.ui.viewHolder.NotFoundViewHolder
import com.mirelor.ui.viewHolder.RecentCallViewHolder
import com.mirelor.ui.viewHolder.SearchKeywordViewHolder
import com.mirelor.widget.ItemListEditor
import app.model.CallRecord
import model.Contact

class SearchResultAdapter(private val activity: BaseActivity,
                          private val listener: SearchListener,
                          private val onDeleteListener: ItemListEditor<CallRecord>,
                          private val onAddClickListener: AddClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val TYPE_EMPTY: Int = 1
    private val TYPE_SEARCH_RESULT: Int = 2
    private val TYPE_ITEM: Int = 3
    private var items: MutableList<CallRecord> = mutableListOf()
    private var searchResults: MutableList<Contact> = mutableListOf()
    /**
     * Passed with each match so its row can use the keyword that produced it.
     */
    private var searchKey: String = ""

    interface SearchListener {
        fun onSearch(keyword: String, isSearchAll: Boolean, isFromInput: Boolean)
    }

    interface AddClickListener {
        fun onAddClick(indexes: IntArray, record: CallRecord)
    }

    /**
     * The empty state has one row for the not-found view.
     */
    override fun getItemCount(): Int {
        return when {
            getItemViewType(0) == TYPE_EMPTY -> {
                1
            }
            getItemViewType(0) == TYPE_SEARCH_RESULT -> {
                searchResults.size
            }
            getItemViewType(0) == TYPE_ITEM -> {
                items.size
            }
            else -> {
                throw IllegalStateException("getItemCount 没有对应的状态")
            }
        }

    }

    /**
     * Ignores position. For example, 3 records and 0 matches gives TYPE_ITEM, while 3 records and
     * 2 matches gives TYPE_SEARCH_RESULT.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items.size == 0 && searchResults.size == 0) {
            TYPE_EMPTY
        } else if (items.size == 0 || searchResults.size != 0) {
            TYPE_SEARCH_RESULT
        } else {
            TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val type = getItemViewType(0)) {
            TYPE_EMPTY -> {
                //不需要处理
            }
            TYPE_SEARCH_RESULT -> {
                val searchKeywordVH = holder as SearchKeywordViewHolder
                searchKeywordVH.bind(searchResults[position], searchKey)
            }
            TYPE_ITEM -> {
                val recentCallVH = holder as RecentCallViewHolder
                // Removal is handled here first, dropping the record from this adapter. It is then
                // reported to onDeleteListener with the position this row was bound at.
                recentCallVH.bind(items[position], object : ItemListEditor<CallRecord> {
                    override fun setItem(index: Int, item: CallRecord) {
                        onDeleteListener.setItem(index, item)
                    }

                    override fun removeItem(index: Int, item: CallRecord) {
                        removeItem(position)
                        onDeleteListener.removeItem(position, item)
                    }

                    override fun insertItem(index: Int, item: CallRecord) {
                        onDeleteListener.insertItem(index, item)
                    }

                })
            }
            else -> {
                throw IllegalStateException("onBindViewHolder 没有对应的 viewType: $type")
            }
        }

    }

    /**
     * Each holder gets the listeners it needs: match rows get the search listener, and record rows
     * also get the add-click listener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_EMPTY -> {
                NotFoundViewHolder.create(activity, parent)
            }
            TYPE_SEARCH_RESULT -> {
                SearchKeywordViewHolder.create(activity, listener)
            }
            TYPE_ITEM -> {
                RecentCallViewHolder.create(activity, listener, onAddClickListener)
            }
            else -> {
                throw IllegalStateException("onCreateViewHolder 没有对应的 viewType: $viewType")
            }
        }
    }

    fun removeItem(position: Int) {
        if (items.isNotEmpty() && items.size > position) {
            val call = items.removeAt(position)
            // When the last record goes, the view may switch to the matches or the not-found row,
            // so everything is redrawn. Otherwise, only the rows from position onward are rebound.
            if (items.isEmpty()) {
                notifyDataSetChanged()
            } else {
                notifyItemRemoved(position)
                notifyItemRangeChanged(position, items.size - position)
            }
        }
    }

    fun setItems(result: MutableList<CallRecord>) {
        this.items = result
        // Clearing the matches makes the new records show. If result is empty, the not-found row
        // shows instead.
        searchResults.clear()
        notifyDataSetChanged()
    }

    fun setSearchResults(result: MutableList<Contact>, searchKey: String) {
        this.searchKey = searchKey
        // An empty result while records are stored switches the view back to the records.
        this.searchResults = result
        notifyDataSetChanged()
    }

}
