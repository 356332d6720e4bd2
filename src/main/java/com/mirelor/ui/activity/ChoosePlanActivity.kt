/*
 * Lists subscription plans in a swipeable pager and subscribes the user to the chosen one. The
 * presenter is built from four bundle strings and reloads the plan list on every resume refresh;
 * showPlanList then hands the plans to the shared adapter. Swiping rebuilds the indicator dots and
 * updates the adapter's selected index. The subscribe button asks for confirmation before the
 * presenter is called, and a successful result stores the caller ID, sets the subscribed flag and
 * leaves through onBackPressed, which returns that flag to the caller.
 */
package com.mirelor.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.PlanListVO
import com.mirelor.been.SubscribeVO
import com.mirelor.mvpframework.presenter.ChangePlanPresenter
import com.mirelor.ui.adapter.PlanPagerAdapter
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.PageScaleListener
import app.dao.manager.UserSettingsStore
import app.dialog.MessageDialogBuilder
import kotlinx.android.synthetic.main.activity_choose_plan.*
import app.view.PlanView

class ChoosePlanActivity : BaseMvpActivity<ChangePlanPresenter>(), PlanView {
    /**
     * Bundle arguments are needed here because createPresenter and showSubscribeResult both read
     * their string keys.
     */
    override fun requiresBundle(): Boolean {
        return true
    }

    /**
     * One adapter instance is shared by the pager, the page listener and the subscribe click
     * handler.
     */
    private val adapter = PlanPagerAdapter(this)

    override fun createPresenter(): ChangePlanPresenter {
        val p = ChangePlanPresenter(
            this,
            getBundleArgs().getString("-_code_-", ""),
            getBundleArgs().getString("-_type_-",""),
            getBundleArgs().getString("-_tel_code_-", ""),
            getBundleArgs().getString("-_number_-", ""))
        // The view is attached before the presenter is returned, so its callbacks reach this
        // activity.
        p.attachView(this)
        return p
    }

    override fun onResumeRefresh() {
        super.onResumeRefresh()
        // This runs on every resume refresh, so the list is fetched again each time, and
        // showPlanList replaces the adapter's plans.
        presenter?.loadPlanList()
    }

    /**
     * Set only in showSubscribeResult and read in onBackPressed, so it stays false unless a
     * subscription succeeded.
     */
    private var subscribed:Boolean = false

    override fun onBackPressed() {
        val d = Intent()
        val b = Bundle()
        b.putBoolean("success",subscribed)
        d.putExtras(b)
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // never receives the success flag.
        setResult(265,d)
        super.onBackPressed()
    }

    override fun getLayoutId(): Int {
        return 2131492900
    }

    override fun initViews() {
        super.initViews()
        titleBar?.setText(ResourceHelper.getString(2131690506))
        title_text?.visibility = View.VISIBLE
        title_text?.setText(ResourceHelper.getString(2131689557))
        subscribe.setBackgroundResource(2131558456)
        viewPager.adapter = adapter

        viewPager.offscreenPageLimit = 3
    }


    override fun bindClickListeners() {
        super.bindClickListeners()
        val pageScaleListener = PageScaleListener(viewPager,adapter,object :PageScaleListener.PageSelectListener{
            override fun onPageSelected(position: Int, pageCount: Int) {
                // rebuild the page indicator dots, the selected one drawn larger
                ll_index.removeAllViews()
                val w = ResourceHelper.getDimensionPixelSize2(2131165203)
                val m = ResourceHelper.getDimensionPixelSize2(2131165258)
                for ( i  in 0 until pageCount) {
                    val dot = SuperTextView(this@ChoosePlanActivity)
                    val params = LinearLayout.LayoutParams(w, w)
                    params.leftMargin = m
                    params.rightMargin = m
                    if (position == i) {
                        // The selected dot is 1.5 times the base size with integer math: w=20
                        // gives 30x30, and w=21 gives 31.
                        params.width = w * 3 / 2
                        params.height = params.width
                        dot.setCorner(m * 3 / 2f)
                        dot.setSolid(ResourceHelper.getColor2(2131099674))
                    }else{
                        dot.setCorner(m.toFloat())
                        dot.setSolid(ResourceHelper.getColor2(2131099814))
                    }
                    ll_index.addView(dot,params)
                }
                adapter.setSelectedIndex(position)
            }

        })
        // The same listener scales the pages as a transformer and reports page selection through
        // the callback above.
        viewPager.setPageTransformer(false, pageScaleListener)
        subscribe.setOnClickListener {
            // show the last description of the current plan and ask to confirm
            val plan = adapter.getCurrentPlan()
            // The last description is used, so planDescList must not be empty or this throws.
            val planVo = plan.planDescList[plan.planDescList.size - 1]
            val sb = StringBuffer()
            // Items are joined with newlines, so ["a","b"] becomes "a\nb" with no trailing break.
            planVo.items.forEachIndexed { index, s ->
                if (index != 0){sb.append("\n")}
                sb.append(s)
            }
            MessageDialogBuilder(this)
                .setTitle(planVo.title)
                .setMessage(sb.toString())
                .setNegativeButton(R.string.cancel,null)
                .setPositiveButton(2131690009,{dialogInterface, i ->
                    presenter?.subscribeMelteRex(plan.planId)
                    dialogInterface.dismiss()
                })
                .create().show()
        }
    }

    override fun showPlanList(result: PlanListVO) {
        adapter.setPlans(result.planList)
    }

    override fun showManagePlanList(result: PlanListVO) {
    }

    override fun showSubscribeResult(result: SubscribeVO) {
        val u = UserSettingsStore.userSettingsInfo
        // The stored caller ID is the two bundle strings joined directly, for example "44" + "123"
        // gives "44123".
        u.MY_CALLER_ID = getBundleArgs().getString("-_tel_code_-", "") + getBundleArgs().getString("-_number_-","")
        u.SET_ANONYMOUS = false
        // The edited settings object is assigned back to the store after its fields are changed.
        UserSettingsStore.userSettingsInfo = u
        LogUtils.t("u $u")
        subscribed = true
        val dlg = MessageDialogBuilder(this)
            .setMessage(result.subHint)
            .setOkButton {dialogInterface, i ->
                dialogInterface.dismiss()
                // Closing goes through onBackPressed so the result is set with success=true before
                // the activity closes.
                onBackPressed()
            }.create()
        dlg.show()
    }

    companion object

}
