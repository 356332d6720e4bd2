/*
 * Shows a list of CountryEntity rows, with one CountryViewHolder2 per row. Each holder gets its
 * country, its position and the shared click callback.
 */
package com.mirelor.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.base.BaseActivity
import com.mirelor.been.CountryEntity
import com.mirelor.ui.viewHolder.CountryViewHolder2
import com.mirelor.widget.ResultCallback

class CountryListAdapter(
    private val activity: BaseActivity,
    countryList: List<CountryEntity>,
    private val itemClickCallback: ResultCallback<CountryEntity>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * setCountries replaces this list, and the next binding reads from the new list.
     */
    private var countries = countryList
    override fun getItemCount(): Int {
        return countries.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val country = countries[position]
        val viewHolder_ = viewHolder as CountryViewHolder2
        viewHolder_.bindCountry(country, position, itemClickCallback)
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        // Every row uses the same holder type, so viewType is not read.
        viewHolder = CountryViewHolder2.create(activity)
        return viewHolder
    }

    fun setCountries(data: List<CountryEntity>) {
        countries = data
        // Rebinds every row, because the new list may differ in size and order.
        notifyDataSetChanged()
    }
}
