/*
 * Builds and binds one country row, in which a single SuperTextView shows the country name with
 * its dialing code and passes taps to a callback from the caller. create inflates the row and the
 * constructor adds the ripple adjuster. bindCountry must then run for each position to style the
 * row, set its label and attach its click listener.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View

import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.CountryEntity
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.ResultCallback

import recyclerbase.BaseViewHolder

/**
 * Binds one country row. The ripple adjuster is added once per holder and every bind rewrites the
 * rest of the styling on the name view, so recycled rows carry nothing over.
 */
class CountryViewHolder2(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {

    init {
        view.findViewById<SuperTextView>(R.id.name).addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor(2131099727)))
    }

    companion object {
        fun create(activity: BaseActivity): CountryViewHolder2 {
            // With a null parent, the layout attributes on the XML root are not turned into layout
            // params for the inflated view.
            val view: View = LayoutInflater.from(activity).inflate(2131493056, null)
            return CountryViewHolder2(activity, view)
        }
    }

    fun bindCountry(countryVO: CountryEntity, havePosition: Int, onClickCallback: ResultCallback<CountryEntity>) {
        LogUtils.t("CountryVO $countryVO")
        view.findViewById<SuperTextView>(R.id.name).setShowState(countryVO.isHistory)
        // Only a value of exactly 0 takes the first fill, state and tint. Every other value,
        // negatives included, takes the second set.
        if (havePosition == 0) {
            view.findViewById<SuperTextView>(R.id.name).solid = ResourceHelper.getColor(2131099674)
            view.findViewById<SuperTextView>(R.id.name).setShowState2(true)
            view.findViewById<SuperTextView>(R.id.name).setDrawableTint(ResourceHelper.getColor(2131099913))
        } else {
            view.findViewById<SuperTextView>(R.id.name).solid = ResourceHelper.getColor(2131099913)
            view.findViewById<SuperTextView>(R.id.name).setShowState2(false)
            view.findViewById<SuperTextView>(R.id.name).setDrawableTint(ResourceHelper.getColor(2131099725))
        }
        // For a name of Chile and a telCode of 56, the label reads Chile(+56).
        view.findViewById<SuperTextView>(R.id.name).text = "${countryVO.name}(+${countryVO.telCode})"

        // The listener is set again on every bind, so it captures this row's current entity rather
        // than the one bound before the holder was recycled.
        view.findViewById<SuperTextView>(R.id.name).setOnClickListener { onCountryClick(onClickCallback, countryVO, it) }
    }

    private fun onCountryClick(onClickCallback: ResultCallback<CountryEntity>, countryVO: CountryEntity, view: View) {
        LogUtils.t("OnClickListener")
        onClickCallback.onResult(countryVO)
    }


}
