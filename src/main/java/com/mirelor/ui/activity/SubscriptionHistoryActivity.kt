/*
 * Shows a two-page ViewPager, holding SubscriptionFragment then VerificationPhoneFragment, under
 * two tab views, phoneNumber and verification. initViews fills the fragments list, and
 * bindClickListeners builds the pager adapter over that list, so the list must be filled before
 * the pager asks for pages. The selected tab is tracked only by the tabs' solid fill: white_005
 * marks the selected tab and white_004 the other. Tab clicks and swipes apply the same swap of
 * fills and text colours, and a click also moves the pager.
 */
package com.mirelor.ui.activity

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.mvpframework.presenter.EmptyPresenter
import com.mirelor.ui.fragment.SubscriptionFragment
import com.mirelor.ui.fragment.VerificationPhoneFragment
import com.mirelor.utils.ResourceHelper
import kotlinx.android.synthetic.main.activity_subscription_history.*
import recyclerbase.HostFragment

class SubscriptionHistoryActivity : BaseMvpActivity<EmptyPresenter>() {

    override fun createPresenter() = EmptyPresenter(this).also { it.attachView(this) }

    override fun getLayoutId() = R.layout.activity_subscription_history

    override fun bindClickListeners() {
        super.bindClickListeners()
        // The adapter reads fragments on every call, so page 0 is phoneNumberFragment and page 1
        // is verificationFragment, following the add order in initViews.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = fragments.size

            override fun getItem(position: Int): Fragment = fragments[position]
        }
        // With two fragments the limit is 2, so both pages stay built while the other one is
        // shown.
        viewPager.offscreenPageLimit = fragments.size

        // A click on the tab that is already selected returns at once, and a tab with neither fill
        // is left untouched. Setting currentItem also fires onPageSelected below, which then finds
        // the tab already selected and returns.
        phoneNumber.setOnClickListener { if (phoneNumber.solid == ResourceHelper.getColor2(R.color.white_005)) return@setOnClickListener else if (phoneNumber.solid == ResourceHelper.getColor2(R.color.white_004)) {
            phoneNumber.solid = ResourceHelper.getColor2(R.color.white_005)
            phoneNumber.setTextColor(ResourceHelper.getColor2(R.color.black_002))
            verification.solid = ResourceHelper.getColor2(R.color.white_004)
            verification.setTextColor(ResourceHelper.getColor2(R.color.black_005))
            viewPager.currentItem = 0
        } }
        verification.setOnClickListener { if (verification.solid == ResourceHelper.getColor2(R.color.white_005)) return@setOnClickListener else if (verification.solid == ResourceHelper.getColor2(R.color.white_004)) {
            verification.solid = ResourceHelper.getColor2(R.color.white_005)
            verification.setTextColor(ResourceHelper.getColor2(R.color.black_002))
            phoneNumber.solid = ResourceHelper.getColor2(R.color.white_004)
            phoneNumber.setTextColor(ResourceHelper.getColor2(R.color.black_005))
            viewPager.currentItem = 1
        } }

        // Keeps the tab highlight in sync when the page changes by swiping
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

            // Every position other than 0 is treated as the verification page. This listener never
            // sets currentItem, because the pager has already moved; it only repaints the tabs,
            // for example after a swipe from page 0 to page 1.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                LogUtils.t(position)
                if (position == 0) {
                    if (phoneNumber.solid == ResourceHelper.getColor2(R.color.white_005)) return
                    if (phoneNumber.solid == ResourceHelper.getColor2(R.color.white_004)) {
                        phoneNumber.solid = ResourceHelper.getColor2(R.color.white_005)
                        phoneNumber.setTextColor(ResourceHelper.getColor2(R.color.black_002))
                        verification.solid = ResourceHelper.getColor2(R.color.white_004)
                        verification.setTextColor(ResourceHelper.getColor2(R.color.black_005))
                    }
                } else {
                    if (verification.solid == ResourceHelper.getColor2(R.color.white_005)) return
                    if (verification.solid == ResourceHelper.getColor2(R.color.white_004)) {
                        verification.solid = ResourceHelper.getColor2(R.color.white_005)
                        verification.setTextColor(ResourceHelper.getColor2(R.color.black_002))
                        phoneNumber.solid = ResourceHelper.getColor2(R.color.white_004)
                        phoneNumber.setTextColor(ResourceHelper.getColor2(R.color.black_005))
                    }
                }
            }
        })
    }

    override fun initViews() {
        super.initViews()
        title_text.visibility = View.VISIBLE
        title_text.text = ResourceHelper.getString2(R.string.subscription_history)

        fragments.add(phoneNumberFragment)
        fragments.add(verificationFragment)
    }

    private val phoneNumberFragment = SubscriptionFragment()
    private val verificationFragment = VerificationPhoneFragment()
    /**
     * Typed as HostFragment so both fragment classes fit in one list; it stays empty until
     * initViews runs.
     */
    private val fragments: ArrayList<HostFragment> = ArrayList()

    companion object
}
