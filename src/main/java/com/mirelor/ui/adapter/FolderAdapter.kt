/*
 * Shows image folders in a RecyclerView, one FolderViewHolder per folder, each bound with the
 * listener passed in. The folder list starts empty, and setFolders replaces it whole and redraws
 * all rows.
 */
package com.mirelor.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.base.BaseActivity
import com.mirelor.been.ImageFolderVO
import com.mirelor.ui.viewHolder.FolderViewHolder

class FolderAdapter(private val activity: BaseActivity,
                    private val onClickListener: FolderViewHolder.OnFolderClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var folders: MutableList<ImageFolderVO> = ArrayList()

    override fun getItemCount(): Int {
        // Both branches give folders.size, so an empty list shows no rows.
        return if (folders.isEmpty()) 0 else folders.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FolderViewHolder).bind(folders[position], onClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FolderViewHolder.create(activity, parent)
    }

    fun setFolders(list: MutableList<ImageFolderVO>) {
        // The given list itself is kept, not a copy.
        this.folders = list
        notifyDataSetChanged()
    }

}
