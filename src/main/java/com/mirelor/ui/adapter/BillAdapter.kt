/*
 * Feeds BillVO items to the shared BaseListAdapter, either replacing the held list or adding a
 * page of items to its end.
 */
package com.mirelor.ui.adapter

import recycler.BaseListAdapter
import com.blankj.utilcode.util.LogUtils
import com.mirelor.base.BaseActivity
import com.mirelor.been.BillVO

class BillAdapter(activity: BaseActivity, data:List<BillVO>) : BaseListAdapter<BillVO>(activity,data) {

    fun replaceData(list: List<BillVO>) {
        LogUtils.w(list)
        this.mData = list
        notifyDataSetChanged()
    }
    /**
     * Announces only the new range: 10 held plus 5 new gives start 15 - 5 = 10 and count 5. Empty
     * input changes nothing.
     */
    fun appendData(list: List<BillVO>) {
        LogUtils.w(list)
        if (list != null && !list.isEmpty()) {
            if (mData == null) {
                mData = ArrayList()
            }
            mData?.addAll(list)
            notifyItemRangeInserted(mData!!.size - list.size, list.size)
        }
    }
}
