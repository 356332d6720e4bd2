/*
 * Base binder for bill rows. Its bind fills the timestamp, the signed amount and the balance,
 * which every bill layout shares. Subclasses call super.bind first and then fill their own title
 * and details.
 */
package app.bill.item

import android.widget.TextView
import recycler.ItemBinder
import recycler.ViewHolder
import com.mirelor.R
import com.mirelor.been.BillVO
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper

abstract class BillViewHolderBinder: ItemBinder<BillVO>() {
    private fun bindCommonFields(holder: ViewHolder, vo: BillVO) {
        var time = FormatUtils.utcToLocalTime(vo.createTime)
        (holder.findView(R.id.dateTime) as TextView).text = time

        val charge = FormatUtils.formatFourDecimals(vo.charge)
        // A negative amount shows in red, with the minus moved in front of the dollar sign; for
        // example, a formatted charge of "-1.25" displays as "-$1.25", while "3.00" displays green
        // as "$3.00".
        if (charge.startsWith("-")) {
            (holder.findView(R.id.amount) as TextView)
                .setTextColor(ResourceHelper.getColor2(R.color.red))
            val regex = "-"
            val index2 = charge.indexOf(regex)
            val result = charge.substring(index2 + 1, charge.length)
            (holder.findView(R.id.amount) as TextView).text = "-$$result"
        } else {
            (holder.findView(R.id.amount) as TextView)
                .setTextColor(ResourceHelper.getColor2(R.color.color_18C11F))
            (holder.findView(R.id.amount) as TextView).text = "$${charge}"
        }

        (holder.findView(R.id.realBalance) as TextView).text = ResourceHelper.getString2(R.string.real_balance) + ":" + FormatUtils.formatDollarAmount(
            FormatUtils.formatFourDecimalsFromString(vo.afterBalance)
        )
    }

    /**
     * This only delegates to bindCommonFields, so a subclass that overrides bind keeps the shared
     * fields by calling super.bind.
     */
    override fun bind(holder: ViewHolder, vo: BillVO, position: Int) {
        bindCommonFields(holder, vo)
    }
}
