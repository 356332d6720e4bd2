/*
 * Binds call-related bill rows, where item.type is 5. After the shared fields it sets a fixed
 * title, shows the country and the called number, and maps options.type to a feature label in the
 * vipDeadline view.
 */
package app.bill.item

import android.annotation.SuppressLint
import android.widget.TextView
import recycler.ViewHolder
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.been.BillVO
import com.mirelor.been.CountryInfo
import com.mirelor.utils.CountryUtils
import com.mirelor.utils.ResourceHelper
import app.text.TextUtils2

@SuppressLint("SetTextI18n")
class CallBillBinder : BillViewHolderBinder() {
    override fun getLayoutId(): Int {
        return R.layout.item_bill_special
    }

    override fun bind(
        holder: ViewHolder,
        vo: BillVO, position: Int
    ) {
        super.bind(holder, vo, position)
        (holder.findView(R.id.title) as TextView).setText(R.string.detailed_bill)

        // With a Chinese locale and a known country, the country's localized name comes before the
        // number; otherwise the raw country code does. For example, code "1" and number "15550100"
        // give "1", the calling_number text, ": ", a line break, then "+15550100".
        val countryCode = vo.options.countryCode
        val info: CountryInfo? = CountryUtils.getCountryInfo(countryCode)
        LogUtils.w(info)
        (holder.findView(R.id.content) as TextView).text = if (TextUtils2.isChineseLocale()&&info != null) ResourceHelper.getString2(info.nameRes)+ ResourceHelper.getString2(R.string.calling_number)+": \n+" +vo.options.number else vo.options.countryCode+ ResourceHelper.getString2(R.string.calling_number)+": \n+" + vo.options.number
        (holder.findView(R.id.vipDeadline) as TextView).text = when(vo.options.type)
          {  
            // Type 4 and every type not listed here fall to the forward_setting label.
            1-> ResourceHelper.getString2(R.string.caller_id)
            2-> ResourceHelper.getString2(R.string.cancel_unread_messages)
            3-> ResourceHelper.getString2(R.string.turn_on_background_running)
             5 -> ResourceHelper.getString2(R.string.superior_fast_line)
             6 -> ResourceHelper.getString2(R.string.region_selector)
             7 -> ResourceHelper.getString2(R.string.check_user_balance)
            else->ResourceHelper.getString2(R.string.forward_setting)
        }


    }


    override fun matches(item: BillVO, position: Int): Boolean {
        return item.type == 5
    }
}
