/*
 * Binds promotional bonus bill rows, where item.type is 10. After the shared fields it sets a
 * fixed title, maps options.type 1 to 6 to a bonus description, and hides the vipDeadline view.
 */
package app.bill.item

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import recycler.ViewHolder
import com.mirelor.R
import com.mirelor.been.BillVO
import com.mirelor.utils.ResourceHelper

@SuppressLint("SetTextI18n")
class SpecialBillBinder : BillViewHolderBinder() {
    override fun getLayoutId(): Int {
        return R.layout.item_bill_special
    }

    /**
     * This uses the same item_bill_special layout that CallBillBinder fills. Here the vipDeadline
     * view is set to GONE instead of filled.
     */
    override fun bind(holder: ViewHolder, vo: BillVO, position: Int) {
        super.bind(holder, vo, position)
        (holder.findView(R.id.title) as TextView).setText(R.string.special_preferential)
        (holder.findView(R.id.content) as TextView).text = when(vo.options.type)
        {
            // Any type outside 1 to 6 loads a string by a raw resource id rather than by an R
            // constant.
            1->ResourceHelper.getString2(R.string.address_book_backup_bonus)
            2->ResourceHelper.getString2(R.string.invitees_can_be_rewarded_for_purchase)
            3->ResourceHelper.getString2(R.string.invitees_bonus_for_callsms)
            4->ResourceHelper.getString2(R.string.new_user_bonus)
            5->ResourceHelper.getString2(R.string.first_recharge_bonus)
            6->ResourceHelper.getString2(R.string.download_app_bonus)
            else->ResourceHelper.getString2(2131690723)
        }
        (holder.findView(R.id.vipDeadline) as TextView).visibility = View.GONE
    }

    override fun matches(item: BillVO, position: Int): Boolean {
        return item.type == 10
    }
}
