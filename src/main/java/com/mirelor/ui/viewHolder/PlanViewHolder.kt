/*
 * Renders one plan card that holds one or more purchasable options. bindPlan fills the card,
 * inflates one row per PlanBean, styles each row by whether it is selected, and sizes each row's
 * price in segments. The description block shows one bean's descriptions, and its expand state is
 * stored on the PlanVO2 model so that a rebind restores it. Row, card and toggle taps are reported
 * to PlanSmoothAdapter.PlanItemListener as an adapter index, a chosen bean, or both. The counters
 * in the companion object are shared by every holder.
 */
package com.mirelor.ui.viewHolder

import android.annotation.SuppressLint
import android.graphics.Rect
import android.graphics.Typeface.BOLD
import android.graphics.Typeface.NORMAL
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.PlanBean
import com.mirelor.been.PlanVO2
import com.mirelor.ui.activity.WebViewActivity
import com.mirelor.ui.adapter.PlanSmoothAdapter
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.ScreenUtils
import com.mirelor.widget.TextSizeSpan

import recyclerbase.BaseViewHolder

@SuppressLint("SetTextI18n")
class PlanViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {

    companion object {

        private var selectedDefault = 1
        fun getSelectedDefault(): Int {
            return selectedDefault
        }

        /**
         * Shared by all holders through the companion object. bindPlan compares its j argument
         * with this value to choose between the discount label and the status label.
         */
        private var currentPlanIndex = 0
        fun getCurrentPlanIndex(): Int {
            return currentPlanIndex
        }


        fun create(activity: BaseActivity): PlanViewHolder {
            // Inflated against a temporary parent that is not attached, so the root's layout
            // attributes are kept as params and carried over when the adapter attaches the view.
            val view: View = LayoutInflater.from(activity).inflate(2131493021, FrameLayout(activity), false)
            return PlanViewHolder(activity, view)
        }
    }

    /**
     * planVO2.list must be non-empty, because list[0] is read straight away and an empty list
     * throws IndexOutOfBoundsException. j is compared with currentPlanIndex, not with the holder's
     * own position.
     */
    fun bindPlan(planVO2: PlanVO2, listener: PlanSmoothAdapter.PlanItemListener, j: Int) {
        LogUtils.w(planVO2)
        view.setOnClickListener { onSingleItemClick(planVO2, listener, it) }
        // Fills the descriptions from the first bean here, and the loop calls this again for each
        // selected bean. Each call clears the container, so the last selected bean wins, or
        // list[0] if no bean is selected.
        bindPlanDescriptions(planVO2.list[0], planVO2.urlDict)

        view.findViewById<LinearLayout>(R.id.ll_planList).removeAllViews()
        for (planVO in planVO2.list) {

            view.findViewById<TextView>(R.id.payTitle).text = planVO2.planName

            val gradientDrawable = GradientDrawable()
            gradientDrawable.cornerRadius = ResourceHelper.getDimensionPixelSize(2131165244).toFloat()
            gradientDrawable.setColor(ResourceHelper.getColor(2131099801))
            gradientDrawable.setStroke(2, ResourceHelper.getColor(2131099801))
            view.findViewById<LinearLayout>(R.id.ll_background).background = gradientDrawable

            val rootView = LayoutInflater.from(activity).inflate(2131493067, view.findViewById<LinearLayout>(R.id.ll_planList), false)
            val stv_discount = rootView.findViewById<SuperTextView>(R.id.stv_discount)//discount
            val stv_price = rootView.findViewById<SuperTextView>(R.id.stv_price)//currentPlan  nextPaymentDate
            val tv_price = rootView.findViewById<TextView>(R.id.tv_price)//planRent
            val tv_duration = rootView.findViewById<TextView>(R.id.tv_duration)//planRentPeriod + chargeType
            val stv_checkbox = rootView.findViewById<SuperTextView>(R.id.stv_checkbox)

            // Both branches set the background, both text colors and the check drawable, so a
            // row's look depends only on selected.
            if (planVO.selected) {
                //back
                rootView.findViewById<RelativeLayout>(R.id.item_background).background = ResourceHelper.getDrawable(2131230957)
                //tv_duration tv_price
                tv_price.setTextColor(ResourceHelper.getColor(2131099913))
                tv_duration.setTextColor(ResourceHelper.getColor(2131099913))
                stv_checkbox.drawable = ResourceHelper.getDrawable(2131558491)
                //desc
                bindPlanDescriptions(planVO, planVO2.urlDict)
            } else {
                //back
                rootView.findViewById<RelativeLayout>(R.id.item_background).background = ResourceHelper.getDrawable(2131230954)
                //tv_duration tv_price
                tv_price.setTextColor(ResourceHelper.getColor(2131099906))
                tv_duration.setTextColor(ResourceHelper.getColor(2131099906))
                stv_checkbox.drawable = ResourceHelper.getDrawable(2131558960)
            }

            view.findViewById<LinearLayout>(R.id.ll_planList).addView(rootView)

            // The lambda captures this holder and the loop's planVO, so each row reports its own
            // bean together with the card's adapter position.
            rootView.setOnClickListener { onPlanItemClick(listener, this, planVO, it) }

            tv_duration.text = planVO.planRentPeriod + "\n  " + planVO.chargeType

            stv_discount.visibility = View.GONE
            stv_price.visibility = View.GONE
            // When j equals the shared index, the row shows only a discount, and only if that text
            // is non-empty. Otherwise it shows the status label, which bindPlanStatus may hide
            // again.
            if (j == currentPlanIndex) {
                if (TextUtils.isEmpty(planVO.discount)) {
                    stv_discount.visibility = View.GONE
                } else {
                    stv_discount.visibility = View.VISIBLE
                    stv_discount.text = planVO.discount
                }
            } else {
                stv_price.visibility = View.VISIBLE
                bindPlanStatus(planVO, stv_price)
            }

            val spannableString = SpannableString(planVO.planRent)
            // This is the index of the first dot, or the string's length when there is none. For
            // $9.99 it is 2, giving $ at 0..1, 9 at 1..2 and .99 at 2..5. For $12 it is 3, and the
            // trailing span covers nothing.
            val dianIndex: Int = if (planVO.planRent.contains(".")) planVO.planRent.indexOf(".") else planVO.planRent.length

            // The spans on the first character need planRent to have at least one character.
            // SpannableString rejects a range past its end with IndexOutOfBoundsException.
            spannableString.setSpan(StyleSpan(NORMAL), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(StyleSpan(BOLD), 0, dianIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(StyleSpan(NORMAL), dianIndex, planVO.planRent.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            //设置大小
            spannableString.setSpan(TextSizeSpan(ResourceHelper.getDimensionPixelSize(2131165189)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)//$符号
            // Only the whole-number digits after the first character get 1.8 times the base size.
            // The leading character and the decimals keep the smaller size.
            spannableString.setSpan(TextSizeSpan(1.8.times(ResourceHelper.getDimensionPixelSize(2131165195)).toInt()), 1, dianIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)//价格
            spannableString.setSpan(TextSizeSpan(ResourceHelper.getDimensionPixelSize(2131165189)), dianIndex, planVO.planRent.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)//.00符号

            tv_price.text = spannableString
            val tp = TextPaint()
            // Sizes a paint at 1.8 times a dimension and measures the glyph 8 with it. The price
            // view's height is then set to that glyph's bound height, so the view is as tall as
            // one digit rather than a full text line.
            tp.textSize = 1.8f.times(ResourceHelper.getDimensionPixelSize(2131165201))
            val rect = Rect()
            ScreenUtils.getTextBounds("8", tp, rect)
            tv_price.layoutParams.height = rect.height()
        }

        val rl_set_details = view.findViewById<RelativeLayout>(R.id.rl_set_details)

        // The arrow and visibility come from planVO2.showDesc, which onDetailsToggle writes, so
        // the expand state survives recycling and rebinding.
        when {
            planVO2.showDesc -> {
                view.findViewById<ImageView>(R.id.iv_arrow).setImageDrawable(ResourceHelper.getDrawable(2131558417))
                rl_set_details.visibility = View.VISIBLE
            }
            else -> {
                view.findViewById<ImageView>(R.id.iv_arrow).setImageDrawable(ResourceHelper.getDrawable(2131558416))
                rl_set_details.visibility = View.GONE
            }
        }

        // The callback receives this holder, so it reads the live views rather than values
        // captured at bind time.
        view.findViewById<LinearLayout>(R.id.ll_set_details).setOnClickListener { onDetailsToggle(this, planVO2, listener, it) }


    }

    //只有一个产品时没有多个rootView选项
    private fun onSingleItemClick(planVO2: PlanVO2, listener: PlanSmoothAdapter.PlanItemListener, view: View) {
        // A card tap forwards a bean only when the card has exactly one bean. With two or more
        // beans, the per-row listeners handle the choice and a card tap does nothing.
        if (planVO2.list.size == 1) {
            listener.onItemClick(planVO2.list[0])
        }
    }

    private fun onPlanItemClick(listener: PlanSmoothAdapter.PlanItemListener, holder: PlanViewHolder, planVO: PlanBean, view: View) {
        // The card position is reported before the bean. The bean comes from the row's own
        // binding.
        listener.onIndexClick(holder.adapterPosition)//配合PlanSmoothAdapter使用
        listener.onItemClick(planVO)
    }

    private fun onDetailsToggle(holder: PlanViewHolder, planVO2: PlanVO2, listener: PlanSmoothAdapter.PlanItemListener, view: View) {
        // Decides from the details block's current visibility, not from showDesc, and then writes
        // showDesc so a later bindPlan draws the same state. onIndexClick is called only when
        // expanding.
        if (holder.view.findViewById<RelativeLayout>(R.id.rl_set_details).visibility == View.GONE) {
            holder.view.findViewById<ImageView>(R.id.iv_arrow).setImageDrawable(ResourceHelper.getDrawable(2131558417))//展开箭头
            planVO2.showDesc = true
            holder.view.findViewById<RelativeLayout>(R.id.rl_set_details).visibility = View.VISIBLE
            listener.onIndexClick(holder.adapterPosition)//配合PlanSmoothAdapter使用
        } else {
            holder.view.findViewById<ImageView>(R.id.iv_arrow).setImageDrawable(ResourceHelper.getDrawable(2131558416))//折叠箭头
            planVO2.showDesc = false
            holder.view.findViewById<RelativeLayout>(R.id.rl_set_details).visibility = View.GONE
        }

        // After either toggle, a card with no selected bean sends list[0] to onItemClick. For
        // example, three beans with none selected report list[0], while a card whose list[1] is
        // selected sends nothing more.
        var hasSelected = false
        for (planBean in planVO2.list) {
            if (planBean.selected) {
                hasSelected = true
            }
        }
        if (!hasSelected) {
            listener.onItemClick(planVO2.list[0])
        }
    }

    private fun bindPlanDescriptions(planVO: PlanBean, urlDict: HashMap<String, String>) {
        view.findViewById<LinearLayout>(R.id.list).removeAllViews()
        for (planDescVO in planVO.planDescList) {
            val rootView = LayoutInflater.from(activity).inflate(2131493023, null)

            val tv_title = rootView.findViewById<TextView>(com.mirelor.R.id.title)
            val tv_items = rootView.findViewById<TextView>(R.id.items)

            tv_title.text = planDescVO.title

            when {
                // A description with no items shows only its title, at a different size, and hides
                // the items view.
                planDescVO.items.isEmpty() -> {
                    tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSize(2131165193).toFloat())
                    tv_items.visibility = View.GONE
                }
                else -> {

                    val items = StringBuffer()
                    val urls = ArrayList<String>()
                    for ((index, desc) in planDescVO.items.withIndex()) {
                        if (index != 0) items.append("\n")

                        // Each item is split on ###. Part 0 is plain text, part 1 is a key looked
                        // up in urlDict, and part 2 is further text. With the key Terms, Read
                        // ###Terms###now becomes Read  Terms now. If part 1 is not a key, only
                        // part 0 is kept.
                        val stringArr = desc.split("###")
                        items.append(stringArr[0])
                        //获取到带下划线的值，点击事件
                        if (stringArr.size > 1) {
                            for (url in urlDict.keys) {
                                if (url == stringArr[1]) {
                                    // All items share one TextView, so each match replaces the
                                    // previous listener, and a tap opens the URL of the last
                                    // matched key.
                                    tv_items.setOnClickListener {
                                        WebViewActivity.start(activity, urlDict[url]!!, "", ResourceHelper.getString(2131690506))
                                    }
                                    items.append(" ").append(stringArr[1])
                                    if (stringArr.size > 2) items.append(" ").append(stringArr[2])

                                    urls.add(url)
                                    break
                                }
                            }
                        }
                    }

                    if (urls.isEmpty()) {
                        tv_items.text = items
                    } else {
                        val string = items.toString()
                        val spannableString = SpannableString(string)
                        for (url in urls) {
                            // indexOf finds the first occurrence, so the key is styled where it
                            // first appears in the joined text. In the example above, Terms starts
                            // at 6, and 6..11 gets the color and the underline.
                            val startIndex = string.indexOf(url)
                            spannableString.setSpan(ForegroundColorSpan(ResourceHelper.getColor(2131099674)), startIndex, startIndex + url.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE) //设置专门的颜色
                            spannableString.setSpan(UnderlineSpan(), startIndex, startIndex + url.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)//设置有下划线
                        }
                        tv_items.text = spannableString
                    }
                }
            }

            view.findViewById<LinearLayout>(R.id.list).addView(rootView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    private fun bindPlanStatus(planBean: PlanBean, stv_price: SuperTextView) {
        // Branches are tried in order. The two branches guarded by selected set the same text and
        // colors as their unguarded twins, so in effect a current plan wins over a payment date
        // and a date wins over plain selection. A bean with none of the three hides the label.
        when {
            planBean.isCurrentPlan && planBean.selected -> {
                stv_price.setTextColor(ResourceHelper.getColor(2131099806))
                stv_price.text = ResourceHelper.getString(2131689596)
                stv_price.setSolid(ResourceHelper.getColor(2131099807))
            }
            !TextUtils.isEmpty(planBean.nextPaymentDate) && planBean.selected -> {
                stv_price.setTextColor(ResourceHelper.getColor(2131099662))
                stv_price.text = String.format(ResourceHelper.getString(2131689620), planBean.nextPaymentDate)
                stv_price.setSolid(ResourceHelper.getColor(2131099927))
            }
            planBean.isCurrentPlan -> {
                stv_price.setTextColor(ResourceHelper.getColor(2131099806))
                stv_price.text = ResourceHelper.getString(2131689596)
                stv_price.setSolid(ResourceHelper.getColor(2131099807))
            }
            !TextUtils.isEmpty(planBean.nextPaymentDate) -> {
                stv_price.setTextColor(ResourceHelper.getColor(2131099662))
                stv_price.text = String.format(ResourceHelper.getString(2131689620), planBean.nextPaymentDate)
                stv_price.setSolid(ResourceHelper.getColor(2131099927))
            }
            planBean.selected -> {
                stv_price.setTextColor(ResourceHelper.getColor(2131099913))
                stv_price.text = ResourceHelper.getString(2131689546)
                stv_price.setSolid(ResourceHelper.getColor(2131099910))//new
            }
            else -> {
                // The label is hidden here even though the caller made it visible. An unselected
                // bean with no current plan and no date therefore shows no label.
                stv_price.visibility = View.GONE
            }
        }
    }

}
