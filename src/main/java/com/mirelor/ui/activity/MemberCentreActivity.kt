/*
 * Shows the membership centre: the signed-in user's identity, whether they are a member according
 * to the cached handshake, and a list of plans to buy. The expireDate comes from the bundle extra
 * that start() writes. When the presenter returns plans, the first one is preselected by storing
 * it in the rent view's tag. RentPlanCallback moves that selection when the user taps a plan, and
 * the buy button sends the selected plan's type to subscribeMembership. On success, showTips posts
 * MembershipChangedEvent and opens an activation or renewal dialog, chosen by whether expireDate
 * was empty. The OK button in either dialog closes the screen.
 */
package com.mirelor.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.dialog.ExpireDateDialog
import app.dialog.TipDialog
import app.event.MembershipChangedEvent
import app.view.MembershipView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.MembershipPlanVO
import com.mirelor.been.TipListVO
import com.mirelor.been.ValidPlanVO
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.MembershipPresenter
import com.mirelor.ui.adapter.PlanAdapter
import com.mirelor.utils.DividerDecoration
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.OnItemClickListener2
import com.mirelor.widget.WrapContentLinearLayoutManager
import kotlinx.android.synthetic.main.activity_member_centre.*
import org.greenrobot.eventbus.EventBus
import com.mirelor.utils.FormatUtils as StringUtils

@SuppressLint("SetTextI18n")
class MemberCentreActivity : BaseMvpActivity<MembershipPresenter?>(), MembershipView {
    /**
     * Backing list handed to PlanAdapter; later contents arrive through setData.
     */
    private val planList = ArrayList<ValidPlanVO>()
    private lateinit var mAdapter: PlanAdapter
    /**
     * Projected expiry after the selected plan is added. It is written by showMembershipPlan and
     * by RentPlanCallback, and read by showTips. It is internal so RentPlanCallback can write it.
     */
    internal var newExpireDate = ""
    /**
     * Set from the bundle in initViews and left as "" when the extra is missing; reading it before
     * initViews throws.
     */
    internal lateinit var expireDate: String

    override fun getLayoutId(): Int {
        return R.layout.activity_member_centre
    }

    override fun createPresenter(): MembershipPresenter {
        return MembershipPresenter(this).apply {
            attachView(this@MemberCentreActivity)
        }
    }

    override fun initViews() {
        super.initViews()
        title_text.visibility = View.VISIBLE
        title_text.setText(ResourceHelper.getString2(R.string.membership_centre))
        phoneIcon.visibility = View.GONE
        emailIcon.visibility = View.GONE
        val phone = PingMeApplication.getInstance().userSessionManager.queryUser().phone
        val email = PingMeApplication.getInstance().userSessionManager.queryUser().email
        LogUtils.w(PingMeApplication.getInstance().userSessionManager.queryUser())
        // Phone wins over email; for example, telCode 1 and localNumber 5550100 display as
        // "(+1)5550100".
        if (StringUtils.isNotEmpty(phone)) {
            memberName.text =
                "(+" + PingMeApplication.getInstance().userSessionManager.queryUser().telCode + ")" + PingMeApplication.getInstance().userSessionManager.queryUser().localNumber
            phoneIcon.visibility = View.VISIBLE
        } else if (StringUtils.isNotEmpty(email)) {
            memberName.text = email
            emailIcon.visibility = View.VISIBLE
        } else {
            memberName.text = ResourceHelper.getString2(R.string.unknow_name)
        }
        amount.text = ResourceHelper.getString2(R.string.message_count) + ": "
        expireTip.visibility = View.GONE
        // requiresBundle returns true, and this key matches the one that start() writes.
        expireDate = getBundleArgs().getString("expireDate", "")
        val isMembership =
            PingMeApplication.getInstance().cacheDaoManager.handShaking.isMembership
        // Membership state comes from the cached handshake, not from whether expireDate is set.
        if (!isMembership) {
            memberName.setShowState(false)
            validity.text = ResourceHelper.getString2(R.string.expire_date2)
            vipState.setImageDrawable(ResourceHelper.getDrawable2(R.drawable.vipexpire))
        } else {
            memberName.setShowState(true)
            validity.text = ResourceHelper.getString2(R.string.expire_date) + expireDate
            vipState.setImageDrawable(ResourceHelper.getDrawable2(R.drawable.vipactive))
        }
        recyclerView.layoutManager = WrapContentLinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(
            DividerDecoration(
                this, 1, 8,
                ResourceHelper.getColor2(R.color.white_hover)
            )
        )
        // The callback holds the rent view and this activity, so taps change the same selection
        // and expiry fields that showMembershipPlan sets.
        val callback = RentPlanCallback(rent, this)
        rentPlanCallback = callback
        mAdapter = PlanAdapter(this, planList, callback)
        recyclerView.adapter = mAdapter
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        buy.setOnClickListener { view -> onBuyClick(view) }
    }


    private fun onBuyClick(view: View) {
        // The rent view's tag holds the selected plan; while it is null, tapping buy does nothing.
        val vo = rent.tag
        if (vo != null) {
            val planVo = vo as ValidPlanVO
            LogUtils.t(planVo)
            presenter?.subscribeMembership(planVo.type)
        }
    }

    override fun onResumeRefresh() {
        // Plans are fetched again whenever the base class calls onResumeRefresh.
        presenter?.loadMembershipPlans()
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    override fun showMembershipPlan(vo: MembershipPlanVO) {
        LogUtils.w(vo)
        benefits.text = vo.benefits
        mAdapter.setData(vo.planList)
        // The first plan is preselected the same way RentPlanCallback selects a tapped one: its
        // rent goes in the text and the plan itself in the tag.
        rent.text = vo.planList[0].rent
        rent.tag = vo.planList[0]
        val app = PingMeApplication.getInstance()
        if (!app.cacheDaoManager.handShaking.isMembership) {
            expireTip.visibility = View.GONE
        } else {
            expireTip.visibility = View.VISIBLE
            // The new expiry is expireDate moved forward by the first plan's days, computed
            // through FormatUtils.addDays.
            newExpireDate = FormatUtils.addDays(expireDate, vo.planList[0].days)
            expireTip.text = ResourceHelper.getString2(R.string.new_expiry_date) + newExpireDate
        }
    }

    override fun showTips(vo: TipListVO) {
        LogUtils.w(vo)
        // Posted before any dialog appears, so subscribers hear about the change even if the user
        // never presses OK.
        EventBus.getDefault().post(MembershipChangedEvent())
        vipState.setImageDrawable(ResourceHelper.getDrawable2(R.drawable.vipactive))
        // An empty expireDate is treated as a first activation. Otherwise it is a renewal:
        // expireDate moves forward to newExpireDate and the validity label updates before the
        // dialog opens.
        if (StringUtils.isEmpty(expireDate)) {
            val dialog = TipDialog(this, vo)
            dialog.setOnOkListener { di, i ->
                finishOnActivateDismiss(di, i)
            }.buildDialog().show()
        } else {
            expireDate = newExpireDate
            validity.text = ResourceHelper.getString2(R.string.expire_date) + newExpireDate
            val tipDialog = ExpireDateDialog(this, newExpireDate)
            tipDialog.setOnOkListener { di, i ->
                finishOnRenewDismiss(di, i)
            }.buildDialog().show()
        }
    }

    private fun finishOnActivateDismiss(di: DialogInterface, i: Int) {
        finish()
    }

    private fun finishOnRenewDismiss(di: DialogInterface, i: Int) {
        finish()
    }

    companion object {
        /**
         * The result is stored under "expireDate", the key that initViews reads back.
         */
        fun start(c: Context, result: String) {
            val intent = Intent(c, MemberCentreActivity::class.java)
            val bundle = Bundle()
            bundle.putString("expireDate", result)
            intent.putExtras(bundle)
            c.startActivity(intent)
        }
    }

    private var rentPlanCallback: OnItemClickListener2<ValidPlanVO>? = null
}
