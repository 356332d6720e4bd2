/*
 * Binds one call-record summary row: the time, an optional contact name and tag, the phone number
 * with an optional country code, a count sentence, and a tap target. create inflates the row
 * without a parent. init adds a ripple adjuster to the tap target once. Each bind resets
 * visibility, text and the click listener, so a reused row does not keep values from its previous
 * record. Tapping the face view opens the record list for the record's roomId.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.text.TextUtils2 as Validation
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.RecordBriefVO
import com.mirelor.ui.activity.RecordListActivity
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.AppUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import recyclerbase.BaseViewHolder

class RecordBriefHolder(activity: BaseActivity, itemView: View) : BaseViewHolder(activity, itemView){
    companion object {
        fun create(activity: BaseActivity): RecordBriefHolder {
            val view = LayoutInflater.from(activity).inflate(2131493075, null)
            return RecordBriefHolder(activity, view)
        }
    }

    init {
        itemView.findViewById<SuperTextView>(R.id.face).addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor2(2131099728)))
    }

    fun bind(data: RecordBriefVO) {
        LogUtils.w(data)
        mItemView.findViewById<TextView>(R.id.time).text = data.time
        // A blank name hides both the name and the tag title, so a tag appears only alongside a
        // name.
        if (StringUtils.isBlank(data.name)){
            mItemView.findViewById<TextView>(R.id.name).visibility = View.GONE
            mItemView.findViewById<SuperTextView>(R.id.title).text = ""
            AppUtils.hideTitle(mItemView.findViewById<SuperTextView>(R.id.title))
        }else{
            mItemView.findViewById<TextView>(R.id.name).visibility = View.VISIBLE
            mItemView.findViewById<TextView>(R.id.name).text = data.name
            // Because || short-circuits, tag[0] is read only after isBlank has returned false. The
            // tag is shown, with a drawable, only when its first character fails isValidXmlChar.
            if (StringUtils.isBlank(data.tag) || StringUtils.isValidXmlChar(data.tag[0])){
                mItemView.findViewById<SuperTextView>(R.id.title).text = ""
                AppUtils.hideTitle(mItemView.findViewById<SuperTextView>(R.id.title))
            }else{
                mItemView.findViewById<SuperTextView>(R.id.title).setDrawable(2131230941)
                mItemView.findViewById<SuperTextView>(R.id.title).text = data.tag
            }
        }
        // Example: telCode "1" with number "5550100" shows as (+1)5550100. A blank telCode shows
        // only "5550100".
        if (StringUtils.isBlank(data.telCode)){
            mItemView.findViewById<AppCompatTextView>(R.id.phone).text = data.number
        }else{
            mItemView.findViewById<AppCompatTextView>(R.id.phone).text = "(+${data.telCode})${data.number}"
        }
        // The {value} placeholder is replaced by the count, with ignoreCase set to false, so the
        // match is case-sensitive.
        val text:String = ResourceHelper.getString2(2131689921).replace("{value}", data.count.toString(),false)
        // Outside a Chinese locale, a count of 3 shows the text with "s" appended. Counts of 0 and
        // 1, and any count in a Chinese locale, leave the text unchanged.
        mItemView.findViewById<TextView>(R.id.count).text = if (data.count > 1 && !Validation.isChineseLocale()) "${text}s" else text
        // Re-registered on every bind, so the listener captures the current record rather than one
        // from an earlier bind.
        mItemView.findViewById<SuperTextView>(R.id.face).setOnClickListener {
            openRecord(this, data, it)
        }
    }

    private fun openRecord(
        holder: RecordBriefHolder,
        data: RecordBriefVO,
        it: View,
    ) {
        // Of the three parameters, only data.roomId and holder.activity are used to start the
        // record list.
        RecordListActivity.start(holder.activity, data.roomId)
    }
}
