/*
 * Binds the bill row for type-7 items on the same layout as the day row. It shows a fixed title, a
 * phone-number line and a status text picked from the option type. Under a Chinese locale the
 * country shows as its localized name when CountryUtils knows the code, and as the raw code
 * otherwise.
 */
package app.bill.item

import android.annotation.SuppressLint
import android.widget.TextView
import recycler.ViewHolder
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.been.BillVO
import com.mirelor.utils.CountryUtils
import com.mirelor.utils.ResourceHelper
import app.text.TextUtils2

@SuppressLint("SetTextI18n")
class PhoneNumberBillItem : BillViewHolderBinder() {


    override fun getLayoutId(): Int = 2131493044

    override fun bind(holder: ViewHolder, item: BillVO, pos: Int) {
        super.bind(holder, item, pos)
        (holder.getView(R.id.title) as TextView).setText(2131690759)
        val countryInfo = CountryUtils.getCountryInfo(item.options.countryCode)
        LogUtils.w(countryInfo)
        val contentView = holder.getView(com.mirelor.R.id.content) as TextView
        // For code "US" and number "5550100" outside a Chinese locale, this gives "US", then
        // string 2131689872, then ": +5550100".
        val numberStr = if(TextUtils2.isChineseLocale()) {
            (if (countryInfo != null) ResourceHelper.getString2(countryInfo.nameRes) else item.options.countryCode) + ResourceHelper.getString2(2131689872) + ": +" + item.options.number
        } else {
            item.options.countryCode + ResourceHelper.getString2(2131689872) + ": +" + item.options.number
        }
        contentView.text = numberStr
        val type = item.options.type
        // Type 1 gets string 2131690716, while type 2 and every other value share 2131690569.
        val statusText =  when(type) {
            1 -> ResourceHelper.getString2(2131690716)
            2 -> ResourceHelper.getString2(2131690569)
            else -> ResourceHelper.getString2(2131690569)
        }
        (holder.getView(2131296429) as TextView).text = statusText
    }

    override fun matches(item: BillVO, position: Int): Boolean = item.type == 7
}
