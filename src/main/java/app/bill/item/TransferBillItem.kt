/*
 * Binds the type-8 transfer bill row on layout 2131493043. It shows a fixed title with a direction
 * icon at its end, then a "from" line and a "to" line, each prefixed by its own resource string
 * and ": +".
 */
package app.bill.item

import android.annotation.SuppressLint
import android.widget.TextView
import recycler.ViewHolder
import com.mirelor.R
import com.mirelor.been.BillVO
import com.mirelor.utils.ResourceHelper

@SuppressLint("SetTextI18n")
class TransferBillItem : BillViewHolderBinder() {

    override fun getLayoutId(): Int = 2131493043

    override fun bind(holder: ViewHolder, item: BillVO, pos: Int) {
        super.bind(holder, item, pos)

        // Only the exact string "in" picks icon 2131558502; any other value, such as "out" or
        // "IN", gets 2131558855.
        val iconRes = if(item.options.direction == "in") {
            2131558502
        } else {
            2131558855
        }
        val icon = ResourceHelper.getDrawable2(iconRes)
        // setCompoundDrawables draws a drawable only at its set bounds, so both sides are given
        // the same square size from dimension 2131165229.
        icon.setBounds(0, 0, ResourceHelper.getDimensionPixelSize2(2131165229), ResourceHelper.getDimensionPixelSize2(2131165229))

        (holder.getView(R.id.title) as TextView).setText(2131690757)
        (holder.getView(R.id.title) as TextView).setCompoundDrawables(null, null, icon, null)
        (holder.getView(2131296548) as TextView).text = ResourceHelper.getString2(2131689653) + ": +" + item.options.from
        (holder.getView(2131297008) as TextView).text = ResourceHelper.getString2(2131690036) + ": +" + item.options.to

    }

    override fun matches(item: BillVO, position: Int) = item.type == 8
}
