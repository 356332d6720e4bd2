/*
 * Lists brief records, or a single placeholder row with the no-record text once an empty list has
 * been set. Before setRecords is first called, records is null and no rows show. An empty list
 * gives one typeEmpty row. Otherwise each row binds records[position] in a RecordBriefHolder.
 */
package com.mirelor.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.RecordBriefVO
import com.mirelor.ui.viewHolder.IconTextViewHolder
import com.mirelor.ui.viewHolder.RecordBriefHolder
import com.mirelor.utils.ResourceHelper

class RecordAdapter(private val activity: BaseActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val typeEmpty = 0xFF
    private val typeItem = 1

    private var records: List<RecordBriefVO>? = null

    override fun getItemCount(): Int {
        if (records == null) {
            return 0
        }
        if (records!!.isEmpty()) {
            return 1
        }
        return records!!.size
    }

    /**
     * The type depends only on the list, not on the position. Every row is typeEmpty when the set
     * list is empty, and typeItem otherwise, including while records is null.
     */
    override fun getItemViewType(position: Int): Int {
        return if (records != null && records!!.isEmpty()) {
            typeEmpty
        } else typeItem

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == typeEmpty) {
            (holder as IconTextViewHolder).bindText(ResourceHelper.getString(R.string.no_record))
        } else {
            (holder as RecordBriefHolder).bind(records!![position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // getItemViewType ignores its argument, so passing viewType still yields the type for the
        // current list.
        if (getItemViewType(viewType) == typeEmpty) {
            return IconTextViewHolder.create(activity, parent)
        }
        return RecordBriefHolder.create(activity)
    }

    fun setRecords(list: List<RecordBriefVO>) {
        // Replacing null with a list takes the count from 0 to at least 1.
        records = list
        notifyDataSetChanged()
    }
}
