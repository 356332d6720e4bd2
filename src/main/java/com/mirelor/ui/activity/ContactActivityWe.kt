/*
 * Hosts the same tagged PagerFragment as ContactActivity but acts as a picker that returns a
 * number to the caller. A picked account has its tel code synced, and its phone is sent back under
 * NEW_NUMBER with RESULT_OK. The back button also finishes with RESULT_OK, carrying an empty
 * string under the same key. Callers must therefore check for an empty number, not the result
 * code, to tell a cancel from a pick.
 */
package com.mirelor.ui.activity

import android.content.Intent
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.AccountInfo
import com.mirelor.ui.fragment.PagerFragment
import com.mirelor.utils.NewMsgDialogs
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.AccountInfoCallback
import kotlinx.android.synthetic.main.chat_activity.*

class ContactActivityWe : BaseActivity() {
    private val contactTag = "-CONTACT_TAG-"
    override fun requiresBundle() = true
    override fun getLayoutId() = R.layout.chat_activity

    override fun bindClickListeners() {
        super.bindClickListeners()

        // Back returns "" with RESULT_OK rather than RESULT_CANCELED.
        back_button.setOnClickListener {
            finishWithNumber("")
        }
    }

    // This is the only exit path here that sets a result, so every close through it carries the
    // NEW_NUMBER extra.
    private fun finishWithNumber(number: String) {
        val data = Intent()
        data.putExtra(NEW_NUMBER, number)
        setResult(RESULT_OK, data);
        finish()
    }

    override fun initViews() {
        super.initViews()

        // The title text is placed on the back button, not on a separate title bar.
        back_button.text =
            getBundleArgs().getString("title", ResourceHelper.getString(R.string.actionbar_contacts))

        val transaction = supportFragmentManager.beginTransaction()

        // Reuse the fragment already registered under the tag, otherwise add a new one
        val pagerFragment: PagerFragment =
            (supportFragmentManager.findFragmentByTag(contactTag) as PagerFragment?)
                ?.apply {
                    transaction.replace(R.id.content, this, contactTag)
                } ?: PagerFragment()
                    .apply {
                        transaction.add(R.id.content, this, contactTag)
                    }
        // The callback is set only when the fragment has none, as in ContactActivity.
        if (pagerFragment.isCallbackNull) {
            pagerFragment.setCallback(object : AccountInfoCallback {
                override fun onAccountInfo(account: AccountInfo) {
                    LogUtils.w(account)
                    NewMsgDialogs.syncTelCode(account.phone)
                    finishWithNumber(account.phone)
                }
            })
        }
        transaction.commit()
    }

    companion object {
        /**
         * Key under which callers read the returned phone from the result intent.
         */
        const val NEW_NUMBER = "number"
    }
}
