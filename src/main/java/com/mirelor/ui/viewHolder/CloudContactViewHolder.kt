package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.greendao.entry.ContactEntity
import com.mirelor.widget.OnItemClickListener2
import com.mirelor.widget.OperationHolder
import recyclerbase.BaseViewHolder

/** A cloud contact in a pick list: its name; a tap picks it. */
class CloudContactViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {

    fun bind(contact: ContactEntity, listener: OnItemClickListener2<ContactEntity>, position: Int) {
        val row = view.findViewById<OperationHolder>(R.id.contact)
        row.text = contact.name
        row.setOnClickListener { listener.onItemClick(contact) }
    }

    companion object {
        fun create(activity: BaseActivity): CloudContactViewHolder =
            CloudContactViewHolder(activity, LayoutInflater.from(activity).inflate(R.layout.item_contact, null))
    }
}
