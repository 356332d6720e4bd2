/*
 * Hosts a ContactsFragment configured from the launch bundle. Its selection is wired to an
 * AccountSelectListener, which either opens a chat or returns the picked account with result 262.
 * start() writes the "&FREE_TAG$" and "&FROM_NUMBER$" keys that initViews reads, and it launches
 * with request code 254.
 */
package com.mirelor.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.mvpframework.presenter.EmptyPresenter as ContactListPresenter
import com.mirelor.ui.fragment.ContactsFragment

class ContactListActivity : BaseMvpActivity<ContactListPresenter>() {
    override fun requiresBundle() = true

    /**
     * The presenter attaches this activity as its view as soon as it is created.
     */
    override fun createPresenter() = ContactListPresenter(this).apply {
        attachView(this@ContactListActivity)
    }

    override fun getLayoutId() = R.layout.contacts_list_fragment

    override fun initViews() {
        super.initViews()

        val fragment = ContactsFragment()
        // A missing sender number becomes "", which makes the listener skip the SMS lookup.
        val from = getBundleArgs().getString("&FROM_NUMBER$", "")
        fragment.setCloudEnabled(getBundleArgs().getBoolean("&FREE_TAG$", false))
        fragment.setShowBackButton(true)
        fragment.setShowSelectMode(false)
        fragment.setSelectionListener(AccountSelectListener(from, this@ContactListActivity))
        // This uses replace without a tag, so each initViews call installs a fresh fragment.
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, fragment)
            .commit()
    }

    companion object {
        fun start(activity: Activity, free: Boolean, from: String) {
            val intent = Intent(activity, ContactListActivity::class.java)
            val bundle = Bundle()
            bundle.putBoolean("&FREE_TAG$", free)
            bundle.putString("&FROM_NUMBER$", from)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 254)
        }
    }
}
