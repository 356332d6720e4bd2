/*
 * Hosts a two-page ViewPager, holding VerifyCodeFragment then VerifyEmailFragment, switched by the
 * updateNum and setAccount tab views. The opening page comes from an int mode in the launch
 * bundle. openWith writes the mode under "-MODE-", initViews reads it back and fills the fragment
 * list, and bindClickListeners sets up the pager and then simulates a click on the chosen tab.
 * Here red_008 marks the unselected tab and white_005 the selected one.
 */
package com.mirelor.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter as j_2
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.mvpframework.presenter.EmptyPresenter
import com.mirelor.ui.fragment.VerifyCodeFragment
import com.mirelor.ui.fragment.VerifyEmailFragment
import com.mirelor.utils.ResourceHelper
import kotlinx.android.synthetic.main.activity_update_num_set_account.*
import recyclerbase.HostFragment

class UpdateNumAndSetAccActivity : BaseMvpActivity<EmptyPresenter>() {

    override fun createPresenter() = EmptyPresenter(this).also { it.attachView(this) }

    override fun requiresBundle() = true

    override fun initViews() {
        super.initViews()

        // Bundle.getInt gives 0 when the key is absent, so a missing mode opens the activity the
        // same way as mode 0.
        mode = getBundleArgs().getInt("-MODE-")

        fragments.add(updateNumFragment)
        fragments.add(setAccountFragment)
    }

    override fun getLayoutId() = R.layout.activity_update_num_set_account

    override fun bindClickListeners() {
        super.bindClickListeners()
        // Only a click on the red_008 tab swaps the fills and moves the pager. A click on the
        // white_005 tab returns early. Any other fill changes nothing and reaches the log line, as
        // the swap case also does.
        updateNum.setOnClickListener { if (updateNum.solid == ResourceHelper.getColor2(R.color.red_008)) {
            updateNum.solid = ResourceHelper.getColor2(R.color.white_005)
            updateNum.setTextColor(ResourceHelper.getColor2(R.color.black_002))
            setAccount.solid = ResourceHelper.getColor2(R.color.red_008)
            setAccount.setTextColor(ResourceHelper.getColor2(R.color.grey_010))
            viewPager.currentItem = 0
        }
        else if (updateNum.solid == ResourceHelper.getColor2(R.color.white_005)) return@setOnClickListener
        LogUtils.t("updateNum solid ${updateNum.solid}")
        }
        setAccount.setOnClickListener { if (setAccount.solid == ResourceHelper.getColor2(R.color.red_008)) {
            setAccount.solid = ResourceHelper.getColor2(R.color.white_005)
            setAccount.setTextColor(ResourceHelper.getColor2(R.color.black_002))
            updateNum.solid = ResourceHelper.getColor2(R.color.red_008)
            updateNum.setTextColor(ResourceHelper.getColor2(R.color.grey_010))
            viewPager.currentItem = 1
        }
        else if (setAccount.solid == ResourceHelper.getColor2(R.color.white_005)) return@setOnClickListener
        LogUtils.t("setAccount solid ${setAccount.solid}")
        }

        viewPager.adapter = object : j_2(supportFragmentManager) {
            override fun getCount() = fragments.size

            override fun getItem(position: Int): Fragment = fragments[position]
        }
        viewPager.offscreenPageLimit = fragments.size
        
        // This runs after the adapter is set, so setting currentItem has pages to move to. The
        // page changes only if that tab still has the red_008 fill, and modes other than 0 and 1
        // do nothing.
        when (mode) {
            0 -> updateNum.performClick()
            1 -> setAccount.performClick()
        }
    }

    private var mode = 0
    private val updateNumFragment = VerifyCodeFragment()
    private val setAccountFragment = VerifyEmailFragment()
    private val fragments: ArrayList<HostFragment> = ArrayList()

    companion object {

        fun openWith(activity: Activity, mode: Int) {
            // The caller gets 254 back as the request code in onActivityResult.
            activity.startActivityForResult(Intent(activity, UpdateNumAndSetAccActivity::class.java).also { it.putExtras(Bundle().also { it.putInt("-MODE-", mode) }) }, 254)
        }
    }
}
