/*
 * Binds purchase bill rows, where item.type is 1. After the shared fields it shows the payment
 * method's name, the paid amount, and a compensatory amount line that has text only when the gift
 * is positive.
 */
package app.bill.item

import android.annotation.SuppressLint
import android.widget.TextView
import recycler.ViewHolder
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.been.BillVO
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper

class PurchaseBillBinder : BillViewHolderBinder() {
    override fun getLayoutId(): Int {
        return R.layout.item_bill_purchase_and_recharge

    }

    @SuppressLint("SetTextI18n")
    override fun bind(holder: ViewHolder, vo: BillVO, position: Int) {
        super.bind(holder, vo, position)
        LogUtils.w(vo)
        (holder.findView(R.id.title) as TextView)
            .setText(R.string.pay)
        // Matching is exact and case-sensitive, so a value such as "WeChatPay" or "usdt" falls to
        // the generic pay label.
        val method = when (vo.options.purchaseMethod) {
            "wechatpay" -> ResourceHelper.getString2(R.string.wechat_pay)
            "alipay" -> ResourceHelper.getString2(R.string.aliPay)
            "UnionPay" -> ResourceHelper.getString2(R.string.union_pay)
            "appleid" -> ResourceHelper.getString2(R.string.appleStore)
            "crypto" -> ResourceHelper.getString2(R.string.crypto_pay)
            "googlewallet" -> ResourceHelper.getString2(R.string.googleStore)
            "paypal" -> ResourceHelper.getString2(R.string.paypal)
            "TUSD" -> ResourceHelper.getString2(R.string.tusd)
            "USDC" -> ResourceHelper.getString2(R.string.usdc)
            "USDT" -> ResourceHelper.getString2(R.string.usdt)
            "ETH" -> ResourceHelper.getString2(R.string.eth)
            else -> ResourceHelper.getString2(R.string.pay)
        }
        (holder.findView(R.id.content) as TextView).text = method
        // The amount arrives as a string and is formatted to two decimals, then prefixed with the
        // paidAmount label and ": $".
        val amount = ResourceHelper.getString2(R.string.paidAmount) + ": $" + FormatUtils.formatTwoDecimalsFromString(
            vo.options.amount
        )
        // A gift of zero or less yields an empty string. Writing that empty string, rather than
        // skipping the write, replaces any text the compensatoryAmount view held from an earlier
        // bind.
        val gift = if (vo.options.gift > 0) {
            ResourceHelper.getString2(R.string.compsensatoryAmount) + ": $" + FormatUtils.formatTwoDecimals(
                vo.options.gift
            )
        } else {
            ""
        }
        (holder.findView(R.id.vipDeadline) as TextView).text = amount
        (holder.findView(R.id.compensatoryAmount) as TextView).text = gift
        LogUtils.t(method, amount, gift)
    }

    override fun matches(item: BillVO, position: Int): Boolean {
        return item.type == 1
    }
}
