/*
 * Shows a list of App items in a RecyclerView, one AppNameViewHolder per row. Each row gets the
 * shared click callback when it is bound. setAppList replaces the whole list and redraws every
 * row.
 */
package com.mirelor.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.base.BaseActivity
import com.mirelor.been.App
import com.mirelor.ui.viewHolder.AppNameViewHolder
import com.mirelor.widget.ResultCallback

class AppAdapter(private val activity: BaseActivity, private var appList: List<App>,
                 private val mOnClickCallback: ResultCallback<App>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return appList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Rows map one to one onto appList, so the position indexes the list directly.
        val app = appList[position]
        (holder as AppNameViewHolder).bindApp(app, position, mOnClickCallback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AppNameViewHolder.create(activity)
    }

    fun setAppList(data: List<App>) {
        // The adapter keeps the given list itself, so later changes to that list show only after a
        // notify call.
        this.appList = data
        notifyDataSetChanged()
    }
}
