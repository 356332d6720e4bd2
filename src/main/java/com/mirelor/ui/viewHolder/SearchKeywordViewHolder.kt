/*
 * Shows one contact search result: the name, the phone with the first match of the search key
 * coloured, and a tag icon for tagged contacts. Tapping the phone parses it and calls
 * SearchListener.onSearch, choosing the number and first flag by the parse result and the
 * contact's isTagged value.
 */
package com.mirelor.ui.viewHolder

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.ui.adapter.SearchResultAdapter
import com.mirelor.utils.CountryUtils
import com.mirelor.utils.NewMsgDialogs
import com.mirelor.utils.PhoneUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.ScreenUtils
import model.Contact
import recyclerbase.BaseViewHolder
import com.mirelor.utils.FormatUtils as StringChecks

class SearchKeywordViewHolder(
    activity: BaseActivity,
    itemView: View,
    private val listener: SearchResultAdapter.SearchListener
) : BaseViewHolder(activity, itemView) {
    companion object Factory {
        fun create(
            activity: BaseActivity,
            listener: SearchResultAdapter.SearchListener
        ): SearchKeywordViewHolder {
            val view = LayoutInflater.from(activity)
                .inflate(2131493054, null)
            return SearchKeywordViewHolder(activity, view, listener)
        }
    }

    /**
     * The ripple adjuster is added once when the holder is built, so repeated bind calls do not
     * stack adjusters.
     */
    init {
        containerView.findViewById<SuperTextView>(R.id.phone)
            .addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor(2131099727)))
    }

    fun bind(contact: Contact, searchKey: String) {
        LogUtils.w(contact)
        containerView.findViewById<TextView>(R.id.name).text = contact.name
        var phone = contact.phone
        val builder = SpannableString(phone)
        // Only the first occurrence is coloured. For phone "5551234" and key "12", indexOf returns
        // 4 and the span covers 4 to 6.
        if (StringChecks.hasText(searchKey)) {
            if (phone.contains(searchKey)) {
                val startIndex = phone.indexOf(searchKey)
                builder.setSpan(
                    ForegroundColorSpan(ResourceHelper.getColor(2131099674)),
                    startIndex,
                    startIndex + searchKey.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                containerView.findViewById<SuperTextView>(R.id.phone).text = builder
            } else {
                containerView.findViewById<SuperTextView>(R.id.phone).text = phone
            }
        } else {
            containerView.findViewById<SuperTextView>(R.id.phone).text = phone
        }

        containerView.findViewById<SuperTextView>(R.id.phone).setOnClickListener {
            val parsedNumber = PhoneUtils.parsePhoneNumber(phone)
            // There are three outcomes. A parsed, untagged number sets the country code from the
            // parse and searches the national digits. A tagged contact syncs the code from the raw
            // phone and searches it unchanged. Anything else searches the raw phone with the first
            // flag set to true.
            if (parsedNumber != null && !contact.isTagged) {
                phone = parsedNumber.nationalNumber.toString()
                val code = parsedNumber.countryCode
                LogUtils.t("code $code")
                CountryUtils.setCountryCode(code.toString())
                listener.onSearch(phone, false, false)
            } else if (contact.isTagged) {
                LogUtils.w(contact)
                NewMsgDialogs.syncTelCode(phone)
                listener.onSearch(phone, false, false)
            } else {
                LogUtils.t("no found validNumber $phone")
                listener.onSearch(phone, true, false)
            }
        }
        // The icon is set to GONE for untagged contacts, so a recycled row drops an earlier
        // contact's tag.
        if (contact.isTagged) {
            containerView.findViewById<ImageView>(R.id.tagView).setImageResource(ScreenUtils.getTagIconRes())
            containerView.findViewById<ImageView>(R.id.tagView).visibility = View.VISIBLE
        } else {
            containerView.findViewById<ImageView>(R.id.tagView).visibility = View.GONE
        }
    }
}
