/*
 * Shows one phone-number row with its monthly rent and a selected or unselected marker drawable.
 * Clicks anywhere on the row are forwarded to the given ViewClickListener. Factory.create inflates
 * the row layout without a parent.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.ViewClickListener
import recyclerbase.BaseViewHolder

class PhoneNumberViewHolder2(activity: BaseActivity, itemView: View): BaseViewHolder(activity, itemView) {

    fun bindNumber(number: String, monthRent: String, type: PhoneType, clickListener: ViewClickListener, isSelect:Boolean){
        // The marker is set on every bind in both states, so a recycled row never shows the
        // previous item's selection.
        if(isSelect == true){
            itemView.findViewById<SuperTextView>(R.id.selectDelete).setDrawable(R.mipmap.truecolor);
        }else{
            itemView.findViewById<SuperTextView>(R.id.selectDelete).setDrawable(R.drawable.falsecolor);
        }

        itemView.findViewById<SuperTextView>(R.id.content).setText(number);
        itemView.findViewById<TextView>(R.id.price).setText(monthRent);
        // The listener sits on the whole itemView, and each bind replaces the previous one.
        itemView.setOnClickListener { view -> clickListener.onClick(view) }
        // Both text colors are reset to gray_3 on every bind.
        itemView.findViewById<SuperTextView>(R.id.content).setTextColor(ResourceHelper.getColor2(R.color.gray_3))
        itemView.findViewById<TextView>(R.id.price).setTextColor(ResourceHelper.getColor2(R.color.gray_3))
    }

    /**
     * PhoneType has a single constant, NewPhoneNumber.
     */
    enum class PhoneType {
        NewPhoneNumber
    }

    companion object Factory{
        fun create(activity: BaseActivity):PhoneNumberViewHolder2{
            val inflate = LayoutInflater.from(activity).inflate(R.layout.item_manage_phone_layout2, null)
            return PhoneNumberViewHolder2(activity, inflate)
        }
    }
}
