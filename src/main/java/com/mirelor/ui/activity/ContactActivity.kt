/*
 * Shows a PagerFragment with a title taken from the launch bundle. When an account is picked, it
 * saves the tel code of the matching cached account and opens the keypad screen with the picked
 * phone. start() writes the "title" key that initViews reads. The fragment is looked up by a fixed
 * tag, so an instance already held by the fragment manager is reused instead of duplicated. The
 * callback is set only when the fragment has none, so a reused fragment keeps the callback it
 * already holds.
 */
package com.mirelor.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.AccountInfo
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.fragment.PagerFragment
import com.mirelor.utils.CountryUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.AccountInfoCallback

class ContactActivity : BaseActivity() {
    private val contactTag = "-CONTACT_TAG-"
    override fun requiresBundle() = true
    override fun getLayoutId() = R.layout.chat_activity

    override fun initViews() {
        super.initViews()

        // Without a "title" extra, the contacts action-bar string is shown.
        getTitleBar()?.text = getBundleArgs().getString("title", ResourceHelper.getString(R.string.actionbar_contacts))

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
        // Skipping this when a callback exists avoids overwriting the one attached to a reused
        // fragment.
        if (pagerFragment.isCallbackNull) {
            pagerFragment.setCallback(object : AccountInfoCallback {
                override fun onAccountInfo(account: AccountInfo) {
                    LogUtils.t("account $account")

                    val contacts = PingMeApplication.mApp.cacheDaoManager.accounts
                    // Linear scan that stops at the first cached account with an equal phone. If
                    // none matches, no tel code is saved, but the keypad still opens.
                    for (info in contacts) {
                        if (info.phone == account.phone) {
                            CountryUtils.saveTelCode(info.telCode)
                            break
                        }
                    }
                    KeypadActivity.start(this@ContactActivity, ResourceHelper.getString(R.string.town_outgoing_title), account.phone)
                }
            })
        }
        // A single commit applies whichever of replace or add was queued above.
        transaction.commit()
    }

    companion object {
        fun start(activity: Activity, title: String) {
            val intent = Intent(activity, ContactActivity::class.java)
            val bundle = Bundle()
            bundle.putString("title", title)
            intent.putExtras(bundle)
            // Started with startActivity, so this screen returns no result to the caller.
            activity.startActivity(intent)
        }
    }
}
