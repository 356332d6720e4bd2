/*
 * Fills one row of the cloud-contact picker. bind writes the name, rebuilds one plain TextView per
 * phone number and sends a tap on the row to the listener with this contact. create inflates the
 * row layout for a new holder.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.greendao.entry.ContactEntity
import com.mirelor.widget.OnItemClickListener2
import recyclerbase.BaseViewHolder

/**
 * A cloud contact to pick: its name and numbers; a tap picks it.
 */
class CloudContactViewHolder(activity: BaseActivity, view: android.view.View) : BaseViewHolder(activity, view) {

    fun bind(entity: ContactEntity, listener: OnItemClickListener2<ContactEntity>, position: Int) {
        view.findViewById<TextView>(R.id.name).text = entity.name
        val list = view.findViewById<LinearLayout>(R.id.list)
        // The holder is reused for other contacts, so the old number views are removed first;
        // without this, numbers from earlier rows would pile up.
        list.removeAllViews()
        for (phoneInfo in entity.phoneList) {
            list.addView(TextView(activity).apply { text = phoneInfo.phone })
        }
        view.setOnClickListener { listener.onItemClick(entity) }
    }

    companion object {
        /**
         * Inflated with no parent, so the layout params of the XML root are not applied.
         */
        fun create(activity: BaseActivity): CloudContactViewHolder =
                CloudContactViewHolder(activity, LayoutInflater.from(activity).inflate(R.layout.item_cloud_contact, null))
    }
}
