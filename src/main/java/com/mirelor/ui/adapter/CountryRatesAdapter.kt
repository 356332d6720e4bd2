/*
 * Lists country rates under one header row. Position 0 is always the header, and each later
 * position p shows rates[p - 1]. getItemViewType picks the type from the position alone,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder binds data only into rate
 * rows. setRates replaces the rates, and appendRates adds to their end.
 */
package com.mirelor.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.base.BaseActivity
import com.mirelor.been.CountryRatesVO
import com.mirelor.ui.viewHolder.CountryRatesHolder
import com.mirelor.ui.viewHolder.RateHeadViewHolder

class CountryRatesAdapter(private val activity: BaseActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val viewTypeHeader = 0
    private val viewTypeItem = 1

    private var rates: MutableList<CountryRatesVO> = ArrayList()

    /**
     * The header row counts even with no rates, so the count is never below one.
     */
    override fun getItemCount(): Int {
        return rates.size+1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position==0) viewTypeHeader else viewTypeItem
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        if(type == viewTypeHeader){
            val holder: RateHeadViewHolder = holder as RateHeadViewHolder

        }else if(type == viewTypeItem){
            (holder as CountryRatesHolder).bind(rates[position-1])
        }else{
            throw  IllegalStateException("not found viewType: $type")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = if (viewType==viewTypeHeader){
            RateHeadViewHolder.create(activity)
        }else if (viewType==viewTypeItem){
            CountryRatesHolder.create(activity)
        }else{
            throw  IllegalStateException("not found viewType: $viewType")
        }
        return viewHolder
    }

    /**
     * With 3 rates held and 2 appended, there are 5 rates and the new rows start at adapter
     * position 5 - 2 + 1 = 4, count 2. Empty input changes nothing.
     */
    fun appendRates(list: MutableList<CountryRatesVO>) {
        if (!list.isEmpty()) {
            rates.addAll(list)
            // the header occupies position 0
            notifyItemRangeInserted(rates.size - list.size + 1, list.size)
        }
    }

    fun setRates(r: MutableList<CountryRatesVO>) {
        this.rates = r
        notifyDataSetChanged()
    }
}
