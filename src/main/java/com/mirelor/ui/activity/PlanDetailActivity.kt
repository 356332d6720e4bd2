/*
 * Shows one plan's details: a title made from the plan and country names, then one inflated
 * section per description group. launch puts a PlanBean and a PlanVO2 into the extras under fixed
 * keys, and initViews reads them back under the same keys. Each item has the form
 * text###key###suffix. When the key is found in the plan's urlDict, the key text is written into
 * the description and its start offset is recorded. Each recorded key is then turned into a
 * coloured, underlined link that opens its URL in WebViewActivity.
 */
package com.mirelor.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.PlanBean
import com.mirelor.been.PlanVO2
import com.mirelor.utils.ResourceHelper
import kotlinx.android.synthetic.main.plan_detail_activity.*

class PlanDetailActivity : BaseActivity() {
    companion object PlanDetailCompanion {

        /**
         * The bundle keys must match the ones initViews reads. The activity is started for a
         * result with request code 0xfe.
         */
        fun launch(activity: Activity, planBean: PlanBean, planVO2: PlanVO2) {
            val intent = Intent(activity, PlanDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("PlanBean", planBean)
            bundle.putSerializable("PlanVO2", planVO2)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 0xfe)
        }

    }

    // initViews casts both extras to non-null types, so this screen must be opened through launch
    // or with the same extras.
    override fun requiresBundle(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.plan_detail_activity
    }

    override fun initViews() {
        super.initViews()

        val planVO2 = getBundleArgs().getSerializable("PlanVO2") as PlanVO2
        val planBean = getBundleArgs().getSerializable("PlanBean") as PlanBean

        val urlDict = planVO2.urlDict

        val titleText = title_text as SuperTextView
        titleText.visibility = View.VISIBLE
        titleText.text = "${planVO2.planName} - ${planVO2.countryName}"

        LogUtils.w(planVO2)
        LogUtils.w(planBean)
        for (planDesc in planBean.planDescList) {
            // Groups with no items produce no section at all.
            if (planDesc.items.size <= 0) {
                continue
            }

            val descItemView = LayoutInflater.from(this).inflate(R.layout.plan_desc_item, container, false)
            val title = descItemView.findViewById<TextView>(R.id.title)
            val desc = descItemView.findViewById<TextView>(R.id.desc)

            title.text = planDesc.title
            // ulrTemp and keyStarts grow together, one entry per matched key, so index i in one
            // lines up with index i in the other.
            val descTemp = StringBuffer()
            val ulrTemp = ArrayList<String>()
            val keyStarts = ArrayList<Int>()
            // For example, items ["Fee", "Read###tos###here"] with "tos" in urlDict give
            // "Fee\nRead tos here". The key starts at offset 9, so the span covers 9 to 12.
            for ((index, item) in planDesc.items.withIndex()) {
                if (index != 0) {
                    descTemp.append("\n")
                }
                // item format: text###urlKey###suffix
                val split = item.split("###")
                descTemp.append(split[0])
                // If the key is not in urlDict, only split[0] is kept and any suffix is dropped as
                // well.
                if (split.size > 1) {
                    // Scanning the keys with equality amounts to a lookup, and break keeps at most
                    // one match per item.
                    for (key in urlDict.keys) {
                        if (key == split[1]) {
                            // Each styled key opens its own URL when clicked.
                            // The key text, not its URL, goes into the description so it can be
                            // located and styled below, e.g. "Read terms tos here".
                            descTemp.append(" ")
                            keyStarts.add(descTemp.length)
                            descTemp.append(split[1])
                            if (split.size > 2) {
                                descTemp.append(" ").append(split[2])
                            }
                            ulrTemp.add(key)
                            break
                        }
                    }
                }
            }
            // Without any matched key, the text is set as is and no link handling is installed.
            if (ulrTemp.isEmpty()) {
                desc.text = descTemp
            } else {
                val ss = descTemp.toString()
                val spannableString = SpannableString(ss)
                for ((i, key) in ulrTemp.withIndex()) {
                    // Each key is styled at the position where it was appended.
                    val index = keyStarts[i]
                    spannableString.setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            // The lookup uses a key taken from urlDict.keys, so the entry is
                            // present when the click happens.
                            WebViewActivity.start(this@PlanDetailActivity, urlDict[key]!!, "", ResourceHelper.getString2(R.string.plan_detail_title))
                        }
                    }, index, (index + key.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableString.setSpan(ForegroundColorSpan(ResourceHelper.getColor2(R.color.colorPrimary)), index, (index + key.length), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    spannableString.setSpan(UnderlineSpan(), index, (index + key.length), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                desc.text = spannableString
                // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
                desc.movementMethod = LinkMovementMethod.getInstance()
            }
            // Sections are appended in planDescList order.
            container.addView(descItemView)
        }
    }
}
