/*
 * Binds package deduction bill rows, where item.type is 2. It adds a fixed title to the shared
 * fields and writes the converted creation time into the dateTime view.
 */
package app.bill.item

import android.widget.TextView
import recycler.ViewHolder
import com.mirelor.R
import com.mirelor.been.BillVO
import com.mirelor.utils.FormatUtils

class TimeBillBinder : BillViewHolderBinder() {
    override fun getLayoutId(): Int {
        return R.layout.item_bill_time
    }

    override fun bind(holder: ViewHolder, vo: BillVO, position: Int) {
        super.bind(holder, vo, position)
        (holder.findView(R.id.title) as TextView)
            .setText(R.string.package_deduction_bill)
        // This is the same utcToLocalTime conversion of the same createTime that bindCommonFields
        // performs.
        val time = FormatUtils.utcToLocalTime(vo.createTime)
        (holder.findView(R.id.dateTime) as TextView).text = time
    }

    override fun matches(item: BillVO, position: Int): Boolean {
        return item.type == 2
    }
}
