package com.mirelor.widget

import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.contrarywind.view.WheelView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.ui.adapter.ListWheelAdapter
import com.mirelor.utils.ResourceHelper
import app.dialog.BasePopup

/**
 * Wheel picker for a coin count in minCoins..maxCoins, inclusive. The listener hears the amount
 * only when done is tapped.
 */
class CoinAmountPickerPopup(
    activity: BaseActivity,
    private val listener: ResultCallback<Int>,
    private var selectedAmount: Int,
    private val minCoins: Int,
    private val maxCoins: Int
) : BasePopup(activity) {

    override fun getLayoutId(): Int {
        return 2131493109
    }

    override fun shouldInterceptTouch(): Boolean {
        return false
    }

    override fun initViews() {
        // Generate amounts from minCoins to maxCoins
        val tempArray = ArrayList<String>()
        // For example, 5..8 gives "5 Coins" through "8 Coins". If minCoins > maxCoins the range is
        // empty and the wheel has no items.
        for (i in minCoins..maxCoins) {
            tempArray.add("$i Coins")
        }
        LogUtils.w(tempArray)

        contentView.findViewById<TextView>(R.id.centerTitle).text =
            ResourceHelper.getString(2131690297)

        contentView.findViewById<WheelView>(R.id.yearPicker).adapter = ListWheelAdapter(tempArray)
        contentView.findViewById<WheelView>(R.id.yearPicker).isCyclic = false

        // Set the initial selected position based on the current selectedAmount
        for ((index, value) in tempArray.withIndex()) {
            // Matching is by label text. An amount outside the range leaves the wheel on its
            // default item, while selectedAmount keeps the value passed in.
            if (value == "$selectedAmount Coins") {
                contentView.findViewById<WheelView>(R.id.yearPicker).currentItem = index
            }
        }

        // Hide the monthPicker since it is not needed for this use case
        contentView.findViewById<WheelView>(R.id.monthPicker).visibility = android.view.View.GONE

        // Set the listener to handle item selection
        contentView.findViewById<WheelView>(R.id.yearPicker).setOnItemSelectedListener {
            // The number is the text before the first space, so this must match the label format
            // built above.
            val amountString = tempArray[it].split(" ")[0]
            selectedAmount = amountString.toInt()
        }

        // Set the listener for the done button
        contentView.findViewById<TextView>(R.id.done).setOnClickListener {
            // If the wheel never moves, the amount passed in is reported unchanged.
            LogUtils.t(selectedAmount)
            listener.onResult(selectedAmount)
            popupLayout?.dismiss()
        }

        // Set up the cancel button to dismiss the dialog
        contentView.findViewById<TextView>(R.id.leftButton).text =
            ResourceHelper.getString(com.mirelor.R.string.cancel)
        contentView.findViewById<TextView>(R.id.leftButton).setOnClickListener {
            popupLayout?.dismiss()
        }
    }
}
