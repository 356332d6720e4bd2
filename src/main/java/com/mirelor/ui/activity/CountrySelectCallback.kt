/*
 * Stores the country position picked in the wheel dialog on CreateNewNumberActivity2, then
 * forwards it to the adapter's own listener.
 */
package com.mirelor.ui.activity

import com.blankj.utilcode.util.LogUtils
import com.mirelor.widget.OnItemClickListener2

class CountrySelectCallback(
    private val activity: CreateNewNumberActivity2,
    private val listener: OnItemClickListener2<Int>
) : OnItemClickListener2<Int> {
    override fun onItemClick(index: Int) {
        LogUtils.t("onClick $index")
        activity.countryIndex = index
        listener.onItemClick(index)
    }
}
