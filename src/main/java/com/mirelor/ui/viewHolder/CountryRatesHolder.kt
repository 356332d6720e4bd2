/*
 * Shows one row of per-country calling rates. create inflates the rates layout, and bind copies
 * four fields of a CountryRatesVO into the row's views, which are reached through Kotlin synthetic
 * view properties.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.CountryRatesVO
import kotlinx.android.synthetic.main.item_rates_result.view.*
import recyclerbase.BaseViewHolder

class CountryRatesHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {
    companion object {
        fun create(activity: BaseActivity): CountryRatesHolder {
            val view =
                LayoutInflater.from(activity).inflate(R.layout.item_rates_result, null)
            return CountryRatesHolder(activity, view)
        }
    }

    fun bind(countryRatesVO: CountryRatesVO) {
        mItemView.destination.text = countryRatesVO.description
        mItemView.prefix.text = countryRatesVO.countryCode
        mItemView.standard.text = countryRatesVO.commonLineRate
        mItemView.economic.text = countryRatesVO.economicLineRate
    }

}
