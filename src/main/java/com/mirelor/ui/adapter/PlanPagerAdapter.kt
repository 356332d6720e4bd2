/*
 * Pages through plan cards, drawing each card's name, period, discount badge, styled rent,
 * description blocks with tappable link text, and a highlight for the selected plan.
 * instantiateItem inflates each page and calls bindPlan. Each page's CardView is tracked by
 * position so the CardViewProvider side can reach live cards and their base elevation. Any data or
 * selection change goes through notifyDataSetChanged, which makes getItemPosition report pages as
 * gone so the pager rebuilds and rebinds them.
 */
package com.mirelor.ui.adapter

import android.graphics.Rect
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.PlanVO
import com.mirelor.utils.AdBannerLoader
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.ScreenUtils
import com.mirelor.widget.CardViewProvider
import com.mirelor.widget.TextSizeSpan

class PlanPagerAdapter(private val activity: BaseActivity) : PagerAdapter(), CardViewProvider {
    private var plans: List<PlanVO> = ArrayList()
    private var selectedIndex = 0
    /**
     * Holds only pages that are currently instantiated: filled in instantiateItem and cleared in
     * destroyItem.
     */
    private val cardViews = HashMap<Int, CardView>()
    /**
     * Taken from the first card inflated and kept after that; it stays 0 until then.
     */
    private var cardElevation: Float = 0.toFloat()
    /**
     * Number of coming getItemPosition calls that must answer POSITION_NONE; notifyDataSetChanged
     * sets it.
     */
    private var refreshCount: Int = 0

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` is View) {
            container.removeView(`object`)
            cardViews.remove(position)
        }
    }

    /**
     * While refreshCount is above zero, each call uses up one and reports the page as removed, so
     * the pager destroys and reinstantiates it and bindPlan runs again; for example, with 3 plans
     * the next 3 calls return POSITION_NONE. The count drops only as calls arrive, so if fewer
     * pages are live than plans, the remainder carries into later calls.
     */
    override fun getItemPosition(`object`: Any): Int {
        if (refreshCount > 0) {
            refreshCount--
            return POSITION_NONE
        }
        return super.getItemPosition(`object`)
    }

    override fun getCount(): Int {
        return plans.size
    }

    private fun bindPlan(root: View, vo: PlanVO, position: Int) {
        LogUtils.w(vo)

        root.findViewById<TextView>(R.id.plan_name).text = vo.planName
        root.findViewById<TextView>(R.id.plan_rent_period).text = vo.planRentPeriod

        val tvDiscount = root.findViewById<SuperTextView>(R.id.discount)
        if (TextUtils.isEmpty(vo.discount)) {
            tvDiscount.visibility = View.GONE
        } else {
            tvDiscount.visibility = View.VISIBLE
            tvDiscount.text = vo.discount
        }

        val sp = SpannableString(vo.planRent)
        val tvRent = root.findViewById<TextView>(R.id.plan_rent)
        // Start of the trailing part: the first "." or, when there is no dot, the end of the
        // string, which leaves the last spans empty.
        val floatPointIdx =
            if (vo.planRent.contains(".")) vo.planRent.indexOf(".") else vo.planRent.length
        // Splits the rent into three styled runs. For example, in "$12.50" the dot is at 3, so
        // index 0 is small and normal, "12" is bold at 1.8 times the larger size, and ".50" is
        // small and normal.
        sp.setSpan(
            StyleSpan(Typeface.NORMAL),
            0,
            1,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        sp.setSpan(
            StyleSpan(Typeface.BOLD),
            1,
            floatPointIdx,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        sp.setSpan(
            StyleSpan(Typeface.NORMAL),
            floatPointIdx,
            vo.planRent.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        val dpSize = ResourceHelper.getDimensionPixelSize2(R.dimen.font_size_small1)
        val dpSizeLarge = ResourceHelper.getDimensionPixelSize2(R.dimen.font_size_larger)
        sp.setSpan(
            TextSizeSpan(dpSize),
            0,
            1,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        sp.setSpan(
            TextSizeSpan((dpSizeLarge * 1.8).toInt()),
            1,
            floatPointIdx,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        sp.setSpan(
            TextSizeSpan(dpSize),
            floatPointIdx,
            vo.planRent.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        tvRent.text = sp

        // Measures the digit 8 at the same enlarged size as the bold run and sets the rent view's
        // height to those bounds, so the box fits the height of the digits.
        val pt = TextPaint()
        val textSize =	 ResourceHelper.getDimensionPixelSize2(R.dimen.font_size_larger)
        pt.textSize = textSize * 1.8f
        val rect = Rect()
        ScreenUtils.getTextBounds("8", pt, rect)
        tvRent.layoutParams.height = rect.height()

        val descContainer = root.findViewById<LinearLayout>(R.id.content_detail)
        // Adds one inflated block per description entry. The container gets new children on every
        // bind, which relies on each bind starting from a freshly inflated page.
        vo.planDescList.forEach {
            val descView = LayoutInflater.from(activity).inflate(R.layout.item_vpn_plan_desc, null)
            val title = descView.findViewById<TextView>(com.mirelor.R.id.title)
            val desc = descView.findViewById<TextView>(R.id.desc)
            title.text = it.title
            // An entry with no items shows only its title, at the smaller size.
            if (it.items.isEmpty()) {
                title.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ResourceHelper.getDimensionPixelSize2(R.dimen.font_size_small2).toFloat()
                )
                desc.visibility = View.GONE
            } else {
                val descContent = StringBuffer()
                val underlineTexts = ArrayList<String>()
                it.items.forEachIndexed { index, content ->
                    if (index != 0) {
                        descContent.append("\n")
                    }
                    // Each item reads text###key###suffix. When the key is a urlDict key, " key"
                    // and " suffix" are appended and the key is marked for link styling; for
                    // example, "See###Terms" gives "See Terms" with "Terms" styled. Without a
                    // match, only the text part is shown.
                    val data = content.split("###")
                    descContent.append(data[0])
                    if (data.size > 1) {
                        vo.urlDict.forEach { (s, _) ->
                            if (s == data[1]) {
                                // The click listener covers the whole desc view, and each match
                                // replaces the previous one, so the last matching item in the
                                // entry decides which link opens.
                                desc.setOnClickListener { view ->
                                    openUrl(this, vo, s, view)
                                }
                                descContent.append(" ")
                                descContent.append(data[1])
                                if (data.size > 2) {
                                    descContent.append(" ")
                                    descContent.append(data[2])
                                }
                                underlineTexts.add(s)
                                // Leaves the lambda for this dictionary entry only; the scan over
                                // urlDict goes on.
                                return@forEach
                            }
                        }
                    }
                }
                if (underlineTexts.isEmpty()) {
                    desc.text = descContent
                } else {
                    val sp2 = SpannableString(descContent.toString())
                    underlineTexts.forEach { text ->
                        val start = descContent.indexOf(text)
                        sp2.setSpan(
                            ForegroundColorSpan(
                                ResourceHelper.getColor2(
                                    R.color.clickable_text
                                )
                            ), start, start + text.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        sp2.setSpan(
                            UnderlineSpan(),
                            start,
                            start + text.length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    desc.text = sp2
                }

            }
            descContainer.addView(
                descView,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            )
        }


        val subscribeIndicator = root.findViewById<SuperTextView>(R.id.subscribe_indicator)
        val subscribe = root.findViewById<SuperTextView>(R.id.subscribe)
        val indicator = root.findViewById<SuperTextView>(R.id.indicator)
        // The selected plan's subscribe control is faded and filled with the link color, while
        // other plans get a full-opacity white fill and a red indicator tint.
        if (position == selectedIndex) {
            subscribe.alpha = 0.3f
            subscribe.solid = ResourceHelper.getColor2(R.color.clickable_text)
            subscribeIndicator.setDrawableTint(ResourceHelper.getColor2(R.color.clickable_text))
            indicator.alpha = 0.65f
        } else {
            subscribe.alpha = 1f
            subscribe.solid = ResourceHelper.getColor2(R.color.white)
            subscribeIndicator.setDrawableTint(ResourceHelper.getColor2(R.color.wetalk_red))
            indicator.alpha = 0.86f
        }
    }

    /**
     * Passes the dictionary value for the key, the key itself and the utm_vpn_plan string; the key
     * was taken from urlDict when the listener was set.
     */
    private fun openUrl(adapter: PlanPagerAdapter, data: PlanVO, url: String, view: View) {
        AdBannerLoader.openUrl(
            adapter.activity,
            data.urlDict[url]!!,
            url,
            ResourceHelper.getString2(R.string.utm_vpn_plan)
        )
    }

    /**
     * The layout is inflated unattached and added by hand, so the same root can be returned as the
     * page key that isViewFromObject compares against.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val root = LayoutInflater.from(activity).inflate(
            R.layout.item_vpn_plan,
            container, false
        )

        container.addView(root)

        val cardView = root.findViewById<CardView>(R.id.cardView)
        if (cardElevation == 0f) {
            cardElevation = cardView.cardElevation
        }
        cardViews[position] = cardView

        val vo = plans[position]
        bindPlan(root, vo, position)

        root.tag = position
        return root
    }

    override fun isViewFromObject(v: View, `object`: Any): Boolean {
        return v == `object`
    }

    /**
     * Arms refreshCount with the current plan count before the pager starts asking
     * getItemPosition.
     */
    override fun notifyDataSetChanged() {
        refreshCount = getCount()
        super.notifyDataSetChanged()
    }

    fun getCurrentPlan(): PlanVO {
        // Throws when plans is empty.
        return plans[selectedIndex]
    }

    /**
     * Keeps selectedIndex if it still fits the new list, otherwise resets it to 0, then rebuilds
     * all pages.
     */
    fun setPlans(planList: List<PlanVO>) {
        plans = planList
        if (selectedIndex >= planList.size) {
            selectedIndex = 0
        }
        notifyDataSetChanged()
    }

    /**
     * Ignores repeats, while any other index rebuilds every page so the highlight moves.
     */
    fun setSelectedIndex(index: Int) {
        if (selectedIndex == index)
            return;
        selectedIndex = index
        notifyDataSetChanged()
    }

    /**
     * Null for positions whose page is not currently instantiated.
     */
    override fun getPageView(position: Int): CardView? {
        return if (cardViews.containsKey(position)) cardViews[position] else null
    }

    /**
     * Returns the base card elevation taken from the first card, which is 0 before any page
     * exists.
     */
    override fun getScale(): Float {
        return cardElevation
    }
}
