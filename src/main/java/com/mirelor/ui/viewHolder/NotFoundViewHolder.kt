package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mirelor.R
import com.mirelor.base.BaseActivity
import recyclerbase.BaseViewHolder

/** The single row a search shows when nothing matches; it binds no data. */
class NotFoundViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {
    companion object {
        fun create(activity: BaseActivity, parent: ViewGroup): NotFoundViewHolder =
            NotFoundViewHolder(activity, LayoutInflater.from(activity).inflate(R.layout.cell_not_found, parent, false))
    }
}
