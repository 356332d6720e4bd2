/*
 * Lists key strings in a RecyclerView, one AccountItemHolder per key, each bound with its key, its
 * position, the shared click listener and the name passed in. The keys list is kept by reference,
 * so its size at the moment getItemCount is called decides the row count.
 */
package com.mirelor.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.contact.ui.AccountItemHolder
import com.mirelor.base.BaseActivity

class KeyListAdapter(private val activity: BaseActivity, private val keys: ArrayList<String>, private val onClickListener: AccountItemHolder.OnAccountClickListener, private val name: String): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return keys.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AccountItemHolder).bind(keys[position], onClickListener,position,name)
    }

    /**
     * There is a single row kind, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AccountItemHolder.create(activity)
    }

}
