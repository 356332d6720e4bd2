/*
 * Binds item.type 3 bill rows. On top of the shared fields it sets a title with a direction arrow,
 * an optional free-call or free-text badge, the from and to numbers, and a duration in whole hours
 * or minutes.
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
import com.mirelor.widget.MyTextView

@SuppressLint("SetTextI18n")
class TransferInBillBinder : BillViewHolderBinder() {
    override fun getLayoutId(): Int {
        return R.layout.item_bill_transfer_in
    }

    override fun bind(holder: ViewHolder, vo: BillVO, position: Int) {
        super.bind(holder, vo, position)

        LogUtils.w(vo)
        // Only the exact value "in" picks ic_go; any other value picks ic_return.
        val orientation =
            if (vo.options.direction == "in") R.drawable.ic_go else R.drawable.ic_return
        val orientationDrawable = ResourceHelper.getDrawable2(orientation)
        // setCompoundDrawables draws with the drawable's own bounds, so those bounds are set to
        // 12dp square first. If getDrawable2 returns null, the ?. call skips this step and the
        // title gets no end icon.
        orientationDrawable?.setBounds(
            0,
            0,
            ResourceHelper.getDimensionPixelSize2(R.dimen.dp_12),
            ResourceHelper.getDimensionPixelSize2(R.dimen.dp_12)
        )


        (holder.findView(R.id.title) as TextView).setText(R.string.block_the_bill)
        (holder.findView(R.id.free) as MyTextView).visibility = View.GONE
        // The badge was hidden just above, so any type other than 1 or 2 leaves it hidden, even if
        // an earlier bind of this view showed it.
        when (vo.options.type) {
            1 -> {
                (holder.findView(R.id.free) as MyTextView)
                    .visibility = View.VISIBLE
                (holder.findView(R.id.free) as MyTextView)
                    .text = ResourceHelper.getString2(R.string.free_call)
            }

            2 -> {
                (holder.findView(R.id.free) as MyTextView)
                    .visibility = View.VISIBLE
                (holder.findView(R.id.free) as MyTextView).text =
                    ResourceHelper.getString2(R.string.free_txt)
            }
        }

        (holder.findView(R.id.title) as TextView).setCompoundDrawables(
            null, null,
            orientationDrawable,
            null
        )

        // Both sides are upper-cased, so "anonymous" in any letter case shows as "Anonymous" with
        // no plus; any other value, for example "15550100", becomes "+15550100".
        val anonymousNo = "Anonymous".uppercase()
        val from = vo.options.from.uppercase()
        val fromText = if (anonymousNo != from) {
            "+" + vo.options.from
        } else {
            "Anonymous"
        }

        (holder.findView(R.id.from) as TextView).text =
            ResourceHelper.getString2(R.string.from) + ": " + fromText
        (holder.findView(R.id.to) as TextView).text =
            ResourceHelper.getString2(R.string.to) + ": +" + vo.options.to
        // whole hours when at least one, otherwise minutes
        val dt = vo.options.duration / 60 / 60
        // Integer division truncates: 7260 seconds gives 2 hours and drops the extra minutes,
        // while 3599 seconds gives 0 hours and falls through to 59 minutes.
        if (dt > 0) {
            (holder.findView(R.id.duration) as TextView).text =
                ResourceHelper.getString2(R.string.durations) + ": " + dt + " " + ResourceHelper.getString2(
                    R.string.hours
                )
        } else {
            val dt2 = vo.options.duration / 60
            (holder.findView(R.id.duration) as TextView).text =
                ResourceHelper.getString2(R.string.durations) + ": " + dt2 + " " + ResourceHelper.getString2(
                    R.string.minutes
                )
        }
    }

    override fun matches(item: BillVO, position: Int): Boolean {
        return item.type == 3
    }
}
