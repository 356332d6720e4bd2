/*
 * Binds item.type 4 bill rows. On top of the shared fields it shows a titled row with a direction
 * arrow and the from and to numbers.
 */
package app.bill.item

import android.annotation.SuppressLint
import android.widget.TextView
import recycler.ViewHolder
import com.mirelor.R
import com.mirelor.been.BillVO
import com.mirelor.utils.ResourceHelper

@SuppressLint("SetTextI18n")
class TransferOutBillBinder : BillViewHolderBinder() {
    override fun getLayoutId(): Int {
        return R.layout.item_bill_transfer_out
    }

    override fun bind(holder: ViewHolder, vo: BillVO, position: Int) {
        super.bind(holder, vo, position)
        // This makes the same choice as TransferInBillBinder: "in" gets ic_go and anything else
        // gets ic_return. The icon is sized to 12dp square because setCompoundDrawables draws with
        // the drawable's own bounds.
        val orientation =
            if (vo.options.direction == "in") R.drawable.ic_go else R.drawable.ic_return
        val orientationDrawable = ResourceHelper.getDrawable2(orientation)
        orientationDrawable?.setBounds(
            0,
            0,
            ResourceHelper.getDimensionPixelSize2(R.dimen.dp_12),
            ResourceHelper.getDimensionPixelSize2(R.dimen.dp_12)
        )


        (holder.findView(R.id.title) as TextView)
            .setText(R.string.call_the_bill)
        (holder.findView(R.id.title) as TextView)
            .setCompoundDrawables(
                null, null,
                orientationDrawable,
                null
            )


        // A case-insensitive match on "anonymous" shows the literal "Anonymous"; any other from
        // value, even an empty one, gets a "+" prefix. The to number always gets "+".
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


    }

    override fun matches(item: BillVO, position: Int): Boolean {
        return item.type == 4
    }
}
