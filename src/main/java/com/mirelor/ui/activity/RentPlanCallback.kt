/*
 * Handles taps in the membership plan list. The tapped plan becomes the selection: its rent goes
 * into the rent view and the plan into the view's tag, which onBuyClick later reads. For members,
 * it also works out the projected expiry into the activity's newExpireDate and shows it. Finally
 * it scrolls the page down to the bottom group.
 */
package com.mirelor.ui.activity

import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.been.ValidPlanVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.MyTextView
import com.mirelor.widget.OnItemClickListener2
import kotlinx.android.synthetic.main.activity_member_centre.*

class RentPlanCallback
    (private val rentView: MyTextView,
     private val activity: MemberCentreActivity) :
        OnItemClickListener2<ValidPlanVO> {

    override fun onItemClick(it: ValidPlanVO) {
        LogUtils.t(it)
        rentView.text = it.rent
        rentView.tag = it
        val app = PingMeApplication.getInstance()
        if (!app.cacheDaoManager.handShaking.isMembership) {
            activity.expireTip.visibility = View.GONE
        } else {
            activity.expireTip.visibility = View.VISIBLE
            // Always counted from the original expireDate, so switching plans replaces the
            // projection rather than adding to it.
            activity.newExpireDate = FormatUtils.addDays(activity.expireDate, it.days)
            activity.expireTip.text = ResourceHelper.getString2(R.string.new_expiry_date) + activity.newExpireDate
        }
        // Posted rather than called directly, so the scroll runs in a later message, after the
        // text and visibility changes above.
        activity.bottomGroup.post { scrollToBottom(activity) }
    }

    companion object {
        // Scrolls the page so that the bottom group comes into view
        private fun scrollToBottom(activity: MemberCentreActivity) {
            // The x position stays 0; the target y is the bottom edge of bottomGroup inside its
            // parent.
            activity.nestedScrollView.smoothScrollTo(0, activity.bottomGroup.bottom)
        }
    }
}
