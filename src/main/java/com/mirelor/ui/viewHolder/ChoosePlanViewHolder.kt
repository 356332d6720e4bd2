/*
 * Renders one plan group (PlanVO2) as a card with a title, a popular badge, an underlined bold
 * details link, a list of feature rows with icons, and one or more PlanBean option rows. bind
 * rebuilds every part on each call and empties both row containers first, so a recycled holder
 * never keeps rows from an earlier item. Clicks call ChoosePlanListener with
 * onIndexClick(adapterPosition) first and then the specific event. The showPlanList flag on the
 * PlanVO2 decides whether every option is shown or only one. The selected flags on the group and
 * on each PlanBean pick the check icons and backgrounds.
 */
package com.mirelor.ui.viewHolder

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.PlanBean
import com.mirelor.been.PlanVO2
import com.mirelor.ui.adapter.ChoosePlanAdapter
import com.mirelor.utils.ResourceHelper
import recyclerbase.BaseViewHolder
import java.util.regex.Pattern

@SuppressLint("SetTextI18n")
class ChoosePlanViewHolder(activity: BaseActivity, view: View) :
    BaseViewHolder(activity, view) {

    companion object Factory {
        /**
         * Inflates against a throwaway LinearLayout with attachToRoot false, so the root gets
         * LinearLayout layout params but stays detached until the RecyclerView adds it.
         */
        fun create(activity: BaseActivity): ChoosePlanViewHolder {
            val view = LayoutInflater.from(activity)
                .inflate(2131493022, LinearLayout(activity), false)
            return ChoosePlanViewHolder(activity, view)
        }
    }

    /**
     * Precondition: planVO2.list must hold at least one plan when showPlanList is false or when
     * the details link is tapped, because both paths fall back to list[0] and an empty list throws
     * IndexOutOfBoundsException.
     */
    fun bind(
        planVO2: PlanVO2,
        listener: ChoosePlanAdapter.ChoosePlanListener
    ) {
        LogUtils.w(planVO2)
        containerView.findViewById<TextView>(R.id.payTitle).text = planVO2.planName
        containerView.findViewById<SuperTextView>(R.id.stv_popular).text = planVO2.popular
        val detailsS = ResourceHelper.getString(2131690685)
        val spannableString = SpannableString(detailsS)
        // Both spans cover the whole string, so the entire details label is underlined and bold.
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        containerView.findViewById<TextView>(R.id.tv_plan_details).text = spannableString

        containerView.findViewById<TextView>(R.id.tv_plan_details).setOnClickListener {

            // Details acts on the selected option. If no option is selected, the first one is
            // marked selected in place, so that choice stays in the shared data after the
            // callbacks.
            var selectedPlan = planVO2.list.firstOrNull { it.selected }

            if (selectedPlan == null) {
                selectedPlan = planVO2.list[0]
                selectedPlan.selected = true
            }
            // The group's position is reported before the plan events.
            listener.onIndexClick(this@ChoosePlanViewHolder.adapterPosition)
            listener.onPlanSelected(selectedPlan, planVO2)
            listener.onDetailClick(selectedPlan, planVO2)
        }

        // TextUtils.isEmpty is true for both null and "", so either value hides the badge.
        if (TextUtils.isEmpty(planVO2.popular)) {
            containerView.findViewById<SuperTextView>(R.id.stv_popular).visibility = View.GONE
        } else {
            containerView.findViewById<SuperTextView>(R.id.stv_popular).visibility = View.VISIBLE
        }

        // Holders are recycled, so without this clear every rebind would add a second set of
        // feature rows.
        containerView.findViewById<LinearLayout>(R.id.ll_planBriefList).removeAllViews()
        for (it3 in planVO2.planBriefList) {
            val view = LayoutInflater.from(activity)
                .inflate(
                    2131493059,
                    containerView.findViewById<LinearLayout>(R.id.ll_planBriefList),
                    false
                )
            // Brackets are removed from the shown text, but their presence in the raw text decides
            // the styling. For "Calls - (unlimited)", text2 is "Calls - unlimited" and
            // lastIndexOf("-") is 6, so " unlimited" (7 to end) is coloured and bold. With no "-",
            // the index is -1 and the whole text is styled.
            val text2 = it3.text.replace("(", "").replace(")", "")
            if (it3.text.contains("(")) {
                val spannableString = SpannableString(text2)
                spannableString.setSpan(ForegroundColorSpan(ResourceHelper.getColor(2131099674)),
                    text2.lastIndexOf("-") + 1,
                    text2.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableString.setSpan(StyleSpan(Typeface.BOLD),
                    text2.lastIndexOf("-") + 1,
                    text2.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                view.findViewById<TextView>(R.id.title).text = spannableString
            } else {
                view.findViewById<TextView>(R.id.title).text = text2
            }
            // The icon is forced to a square built from a single dimension, and each row gets the
            // same top padding.
            val image = view.findViewById<ImageView>(R.id.image)
            val layoutParams = image.layoutParams
            layoutParams.width = ResourceHelper.getDimensionPixelSize2(2131165229)
            layoutParams.height = ResourceHelper.getDimensionPixelSize2(2131165229)
            image.layoutParams = layoutParams
            view.setPadding(0, ResourceHelper.getDimensionPixelSize2(2131165218), 0, 0)

            // Any type other than call, phone or sms keeps the image from the freshly inflated
            // layout.
            when (it3.type) {
                "call" -> {
                    image.setImageBitmap(ResourceHelper.getBitmapFromResource(2131558659))
                }
                "phone" -> {
                    image.setImageBitmap(ResourceHelper.getBitmapFromResource(2131558732))
                }
                "sms" -> {
                    image.setImageBitmap(ResourceHelper.getBitmapFromResource(2131558602))
                }
            }


            containerView.findViewById<LinearLayout>(R.id.ll_planBriefList).addView(view)
        }

        // The option toggle row appears only when there is more than one plan to switch between.
        if (planVO2.list.size > 1) {
            containerView.findViewById<LinearLayout>(R.id.ll_plan_option).visibility = View.VISIBLE
        } else {
            containerView.findViewById<LinearLayout>(R.id.ll_plan_option).visibility = View.GONE
        }

        containerView.findViewById<LinearLayout>(R.id.ll_planList).removeAllViews()
        // In collapsed mode only one row is added: the first selected plan (break stops the loop)
        // or list[0] if none is selected. Expanded mode adds one row per plan.
        if (!planVO2.showPlanList) {
            val planList = planVO2.list
            var find = false
            for (it2 in planList) {
                if (it2.selected) {
                    find = true
                    addPlanOption(planVO2, it2, it2.planSubRentPeriod, listener)
                    break
                }
            }
            if (!find) {
                addPlanOption(planVO2, planList[0], planList[0].planSubRentPeriod, listener)
            }
        } else {
            for (it in planVO2.list) {
                addPlanOption(planVO2, it, it.planSubRentPeriod, listener)
            }
        }

        // This runs after addPlanOption, which also sets ll_background, so the group's own
        // selected flag decides the final background, not the last option row.
        if (planVO2.selected) {
            containerView.findViewById<LinearLayout>(R.id.ll_background).background =
                ResourceHelper.getDrawable2(2131230979)
        } else {
            containerView.findViewById<LinearLayout>(R.id.ll_background).background =
                ResourceHelper.getDrawable2(2131230980)
        }
        containerView.findViewById<SuperTextView>(R.id.iv_plan_option_arrow).rotation =
            if (!planVO2.showPlanList) 180F else 0F
        containerView.findViewById<LinearLayout>(R.id.ll_plan_option).setOnClickListener {
            handlePlanOptionToggle(planVO2, this@ChoosePlanViewHolder, listener, it)
        }
    }

    /**
     * Flips showPlanList on the shared PlanVO2 and rotates the arrow at once, then reports the
     * position and the new state. The option rows are rebuilt only by a later bind, because that
     * is the only place addPlanOption is called.
     */
    private fun handlePlanOptionToggle(
        planVO2: PlanVO2,
        thisHolder: ChoosePlanViewHolder,
        listener: ChoosePlanAdapter.ChoosePlanListener,
        it: View?
    ) {
        planVO2.showPlanList = !planVO2.showPlanList
        thisHolder.containerView.findViewById<SuperTextView>(R.id.iv_plan_option_arrow).rotation =
            if (planVO2.showPlanList) 180F else 0F
        listener.onIndexClick(thisHolder.adapterPosition)
        listener.onToggle(planVO2.showPlanList)
    }

    /**
     * Inflates one option row, fills it from data, applies the selected or unselected look to both
     * the row and the card, and appends it to ll_planList.
     */
    private fun addPlanOption(
        planVO2: PlanVO2,
        data: PlanBean,
        planSubRentPeriod: String,
        listener: ChoosePlanAdapter.ChoosePlanListener
    ) {
        val view = LayoutInflater.from(activity)
            .inflate(
                2131493068,
                containerView.findViewById<LinearLayout>(R.id.ll_planList),
                false
            )

        val planRent = view.findViewById<TextView>(R.id.planRent)
        // Plain concatenation with no separator, for example "9.99" + "/mo" gives "9.99/mo".
        planRent.text = data.planRent + data.planRentPeriod

        val discount = view.findViewById<TextView>(R.id.discount)
        discount.text = data.discount

        val checkImage = view.findViewById<SuperTextView>(R.id.checkImage)
        val planSubRentPeriod1 = view.findViewById<TextView>(R.id.planSubRentPeriod)
        val str = planSubRentPeriod
        val fullString = SpannableString(str)
        // 匹配 $ 后面的数字或小数
        val pattern: Pattern = Pattern.compile("\\$\\d+\\.\\d+|\\$\\d+")
        val matcher = pattern.matcher(fullString)
        // The decimal alternative is tried first, so "$9.99" matches in full rather than just
        // "$9". Only the first price is handled. For "then $9.99/mo", start is 5 and end is 10,
        // giving "then  $9.99 /mo".
        if (matcher.find()) {
            val startIndex = matcher.start()
            val endIndex = matcher.end()
            val matched = matcher.group()

            // 在匹配到的价格前后各加一个空格
            val beforePart = fullString.subSequence(0, startIndex).toString()
            val afterPart = fullString.subSequence(endIndex, fullString.length).toString()

            val modifiedString = "$beforePart $matched $afterPart"
            // The SpannableString carries no spans, so the row shows plain text.
            planSubRentPeriod1.text = SpannableString(modifiedString)
        } else {
            planSubRentPeriod1.text = fullString
        }
        if (data.selected) {
            checkImage.setDrawable(2131558603)
            view.background = ResourceHelper.getDrawable2(2131230969)
            containerView.findViewById<LinearLayout>(R.id.ll_background).background =
                ResourceHelper.getDrawable2(2131230979)

        } else {
            checkImage.setDrawable(2131231010)
            view.background = ResourceHelper.getDrawable2(2131230966)
            containerView.findViewById<LinearLayout>(R.id.ll_background).background =
                ResourceHelper.getDrawable2(2131230980)
        }
        // Tapping a row only reports the position and the plan. This row's selected flag and
        // styling change only on a later bind.
        view.setOnClickListener {
            listener.onIndexClick(this@ChoosePlanViewHolder.adapterPosition)
            listener.onPlanSelected(data, planVO2)
        }
        // Null or empty discount hides the label.
        if (TextUtils.isEmpty(data.discount)) {
            discount.visibility = View.GONE
        } else {
            discount.visibility = View.VISIBLE
        }

        containerView.findViewById<LinearLayout>(R.id.ll_planList).addView(view)
    }
}
