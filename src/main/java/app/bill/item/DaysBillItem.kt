/*
 * Binds the bill row for items of type 9 on layout 2131493044. It shows a fixed title and the day
 * count from the item's options followed by string 2131690301, hides view 2131296429, and logs
 * each item it binds.
 */
package app.bill.item

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import recycler.ViewHolder
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.been.BillVO
import com.mirelor.utils.ResourceHelper

@SuppressLint("SetTextI18n")
class DaysBillItem : BillViewHolderBinder() {
    override fun getLayoutId(): Int = 2131493044

    override fun bind(holder: ViewHolder, item: BillVO, pos: Int) {
        super.bind(holder, item, pos)
        LogUtils.w(item)
        (holder.getView(R.id.title) as TextView).setText(2131690769)
        (holder.getView(com.mirelor.R.id.content) as TextView).text = item.options.days.toString() + " " + ResourceHelper.getString2(2131690301)
        (holder.getView(2131296429) as TextView).visibility = View.GONE
    }

    /**
     * Only the item type decides the match; the position is ignored.
     */
    override fun matches(item: BillVO, position: Int): Boolean = item.type == 9
}
