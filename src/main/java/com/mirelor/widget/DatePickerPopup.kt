/*
 * Shows a year/month wheel picker seeded from a "year-month" string and reports the choice as
 * "year-MM" through DateSelectListener. initViews fills the year wheel with 2019 through the
 * current year. For the current year, the month wheel gets the month list cut after the current
 * month; for other years it gets the full list, and moving the year wheel swaps between the two.
 * selectedYear follows the year wheel, while selectedMonth is rebuilt from the month wheel's
 * position only when done is pressed.
 */
package com.mirelor.widget

import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.contrarywind.view.WheelView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.ui.adapter.ListWheelAdapter
import com.mirelor.utils.FormatUtils as StringUtils
import app.dialog.BasePopup

class DatePickerPopup(activity: BaseActivity, private val listener: DateSelectListener, date: String) : BasePopup(activity) {

    interface DateSelectListener {
        fun onDateSelected(date: String)
    }
    
    override fun getLayoutId(): Int {
        return 2131493109
    }

    override fun shouldInterceptTouch(): Boolean {
        return false
    }

    /**
     * date must split on "-" into at least two parts, year then numeric month; with fewer parts
     * initViews throws on dateItems[1].
     */
    private val dateItems: List<String> = date.split("-")
    private var selectedYear: String = ""
    private var selectedMonth: String = ""

    override fun initViews() {
        selectedYear = dateItems[0]
        selectedMonth = dateItems[1]
        // The first two "-"-separated parts of currentMonth() are read as the numeric year and
        // month.
        val currentYear = StringUtils.currentMonth().split("-")[0].toInt()
        val currentMonth = StringUtils.currentMonth().split("-")[1].toInt()

        val tempArray = ArrayList<String>()
        for (year in 2019..currentYear) {
            tempArray.add("$year")
        }
        LogUtils.w(tempArray)

        contentView.findViewById<WheelView>(R.id.yearPicker).adapter = ListWheelAdapter(tempArray)
        contentView.findViewById<WheelView>(R.id.yearPicker).isCyclic = false
        for ((i, value) in tempArray.withIndex()) {
            if (value == "$selectedYear") {
                contentView.findViewById<WheelView>(R.id.yearPicker).currentItem = i
            }
        }


        val tempArray2 = ArrayList<String>(activity.resources.getStringArray(R.array.month_list).toMutableList())
        val tempArray3 = ArrayList<String>(activity.resources.getStringArray(R.array.month_list).toMutableList())
        // Removing from index 11 downward keeps the lower indices valid. With currentMonth 5,
        // indices 11..5 go, leaving the first five months; at 12 nothing is removed.
        if (currentMonth < 12) {
            for (month in 11 downTo currentMonth) {
                tempArray3.removeAt(month)
            }
        }
        LogUtils.w(tempArray3)

        if (selectedYear == "$currentYear") {
            contentView.findViewById<WheelView>(R.id.monthPicker).adapter = ListWheelAdapter(tempArray3)
        } else {
            contentView.findViewById<WheelView>(R.id.monthPicker).adapter = ListWheelAdapter(tempArray2)
        }
        contentView.findViewById<WheelView>(R.id.monthPicker).isCyclic = false

        contentView.findViewById<WheelView>(R.id.yearPicker).setOnItemSelectedListener {
            // The last year index is the current year, so it gets the trimmed month list.
            if (it == tempArray.size - 1) {
                contentView.findViewById<WheelView>(R.id.monthPicker).adapter = ListWheelAdapter(tempArray3)
            } else {
                contentView.findViewById<WheelView>(R.id.monthPicker).adapter = ListWheelAdapter(tempArray2)
            }

            selectedYear = tempArray[it]
        }

        // Example: selectedMonth "03" selects item 2.
        contentView.findViewById<WheelView>(R.id.monthPicker).currentItem = selectedMonth.toInt() - 1
        contentView.findViewById<TextView>(R.id.done).setOnClickListener {
            setMonthFromIndex(contentView.findViewById<WheelView>(R.id.monthPicker).currentItem)
            LogUtils.t("$selectedYear-$selectedMonth")

            listener.onDateSelected("$selectedYear-$selectedMonth")
            popupLayout?.dismiss()
        }
    }

    /**
     * Index 0 gives "01" and index 11 gives "12", zero-padded to two digits.
     */
    private fun setMonthFromIndex(index: Int) {
        val month = index + 1
        selectedMonth = if (month < 10) {
            "0$month"
        } else {
            "$month"
        }
        LogUtils.t(selectedMonth)
    }

}
