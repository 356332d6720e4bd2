/*
 * Handles an account picked in the contact list shown by ContactListActivity. When a sender number
 * was passed in, it looks up the latest stored SMS between that number and the picked account's
 * phone and, if one exists, opens that chat room directly. Otherwise, or when no sender number was
 * given, it returns the picked account to the caller as a serializable extra. Both paths set
 * result code 262 on the activity before closing it.
 */
package com.mirelor.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.mirelor.been.AccountInfo
import com.mirelor.been.SmsVO
import com.mirelor.init.PingMeApplication
import com.mirelor.widget.AccountInfoCallback

class AccountSelectListener(private val fromNumber: String, private val activity: ContactListActivity) :
    AccountInfoCallback {
    override fun onAccountInfo(account: AccountInfo) {
        LogUtils.w(account)
        // An empty fromNumber skips the SMS lookup and takes the plain return-the-account path.
        if (!TextUtils.isEmpty(fromNumber)) {
            val repository = PingMeApplication.getInstance()
                .messageDaoManager
            val vo: SmsVO? = repository.findLatestSms(
                fromNumber,
                account.phone.replace("+", "")
            )
            if (vo != null) {
                ChatRoomActivity.openChatRoom(
                    activity, vo.fromPhone,
                    vo.fromTelCode, vo.otherFullNumber, vo.toPhone, vo.toTelCode,
                    vo.ownFullNumber, vo.isFree, "YES" == vo.isSystemNotice
                )
                // This path sets 262 without an intent, so the caller gets no account extra and
                // must treat missing data as "chat already opened".
                activity.setResult(262)
                activity.finish()
            } else {
                //将用户选择的账户返回
                val intent =
                    Intent()
                val bundle = Bundle()
                bundle.putSerializable("&SELECT_NUMBER$", account)
                intent.putExtras(bundle)
                activity.setResult(
                    262,
                    intent
                )
                // setResult has to run before the activity closes for the caller to receive the
                // intent.
                activity.onBackPressed()
            }
        } else {
            //将用户选择的账户返回
            val intent =
                Intent()
            val bundle = Bundle()
            bundle.putSerializable("&SELECT_NUMBER$", account)
            intent.putExtras(bundle)
            activity.setResult(
                262,
                intent
            )
            activity.onBackPressed()
        }
    }

}
