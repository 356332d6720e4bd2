/*
 * Shows contacts in a RecyclerView with a letter index, so the user can pick one to open in
 * EditContactActivity together with a passed AccountInfo. The presenter is queried with the search
 * text, or with an empty string on resume, and its results arrive in showMessages, which replaces
 * the adapter's data. The letter bar and the section header decoration both read positions and
 * letters from that same adapter. A RESULT_OK that comes back under request code 251 or 252 is
 * passed on to this screen's caller before it closes.
 */
package com.mirelor.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

import app.view.MessageListView
import com.coorchice.library.utils.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.AccountInfo
import com.mirelor.greendao.entry.ContactEntity
import com.mirelor.mvpframework.presenter.AddToExistPresenter
import com.mirelor.ui.adapter.ContactIndexAdapter
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.BarIndexView
import com.mirelor.widget.OnItemClickListener2
import com.mirelor.widget.SectionHeaderDecoration
import com.mirelor.widget.SimpleTextWatcher
import com.mirelor.widget.WrapContentLinearLayoutManager
import kotlinx.android.synthetic.main.activity_cloud_contact_exist_new.*

class AddToExistCloudActivity : BaseMvpActivity<AddToExistPresenter>(), MessageListView {
    // A single listener instance, registered on the adapter in initViews.
    private val contactClickListener = ContactClickListener()
    // Shared by the RecyclerView and the letter bar, so a letter jump scrolls the list that is
    // shown.
    private val layoutManager = WrapContentLinearLayoutManager(this)
    // Set in initViews; showMessages and the index callbacks would fail if they ran before it.
    private lateinit var mSelectCloudAdapter: ContactIndexAdapter
    private lateinit var accountInfo: AccountInfo

    companion object {
        /**
         * Puts accountInfo into the extras and starts this screen for a result with request code
         * 255, so the outcome reaches the fragment's onActivityResult.
         */
        fun start(fragment: Fragment, accountInfo: AccountInfo) {
            val intent = Intent(fragment.activity, AddToExistCloudActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("accountInfo", accountInfo)
            intent.putExtras(bundle)
            fragment.startActivityForResult(intent, 255)
        }
    }

    // Queries with an empty string on every resume refresh, whatever the search box holds.
    override fun onResumeRefresh() {
        presenter?.searchContacts("")
    }

    override fun requiresBundle() = true

    // Replaces the adapter's data with the presenter's result list.
    override fun showMessages(it: MutableList<ContactEntity>) {
        LogUtils.i("it $it")
        mSelectCloudAdapter.setData(it)
    }

    override fun createPresenter(): AddToExistPresenter {
        val presenter = AddToExistPresenter(this)
        presenter.attachView(this)
        return presenter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Close once one of the screens started from here reports success
        if (resultCode == RESULT_OK && requestCode == 251) {
            setResult(RESULT_OK)
            finish()
        }
        // Request code 252 gets the same handling as 251.
        if (resultCode == RESULT_OK && requestCode == 252) {
            setResult(RESULT_OK)
            finish()
        }
    }

    inner class ContactClickListener : OnItemClickListener2<ContactEntity> {
        /**
         * Opens EditContactActivity with the tapped contact, the account from the extras and the
         * text of R.string.save.
         */
        override fun onItemClick(it: ContactEntity) {
            LogUtils.i("onClick $it")
            LogUtils.i("onClick $accountInfo")
            EditContactActivity.startFromActivity(this@AddToExistCloudActivity
                                                                   , it, accountInfo, ResourceHelper.getString2(R.string.save))
        }
    }

    override fun getLayoutId() = R.layout.activity_cloud_contact_exist_new

    override fun bindClickListeners() {
        super.bindClickListeners()
        // Init search view
        search.addTextChangedListener(object : SimpleTextWatcher() {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // s may be null. FormatUtils.isEmpty decides when the query becomes "", and the !!
                // below relies on that check covering null.
                var search = s?.toString()
                if (FormatUtils.isEmpty(search)) {
                    search = ""
                }
                presenter?.searchContacts(search!!)
            }
        })

        // Index bar view
        indexBarView.setOnLetterChangeListener(object : BarIndexView.LetterChangeListener {
            override fun onLetterChanged(letter: String) {
                val position = mSelectCloudAdapter.getPositionForLetter(letter)
                // -1 means the adapter has no entry for that letter, so the list stays where it
                // is.
                if (position != -1) {
                    // Scroll the list to match letter index
                    layoutManager.scrollToPositionWithOffset(position, 0)
                }
            }
        })

        // adapter working as a section letter header
        cloudRecyclerView.addItemDecoration(SectionHeaderDecoration(object : SectionHeaderDecoration.SectionHeaderCallback {
            // Each decoration callback defers to the adapter, so headers follow whatever data
            // showMessages last set.
            override fun getSectionTitle(position: Int): String? {
                return mSelectCloudAdapter.getSectionHeader(position)
            }

            override fun getStickyHeaderTitle(position: Int): String {
                return mSelectCloudAdapter.getLetterAt(position)
            }

            override fun isSameSectionAsNext(position: Int): Boolean {
                return mSelectCloudAdapter.isSameLetterAsNext(position)
            }
        }))

    }

    override fun initViews() {
        super.initViews()
        var bundle = getBundleArgs()
        // The extras must hold accountInfo, which start() puts there; the non-null cast fails
        // otherwise.
        accountInfo = bundle.getSerializable("accountInfo") as AccountInfo
        LogUtils.i("accountInfo $accountInfo")
        mSelectCloudAdapter = ContactIndexAdapter(this)
        mSelectCloudAdapter.setItemClickListener(this.contactClickListener)
        cloudRecyclerView.setLayoutManager(layoutManager)
        // Tells the RecyclerView that changes to its content do not change its own size.
        cloudRecyclerView.setHasFixedSize(true)
        cloudRecyclerView.adapter = mSelectCloudAdapter
    }
}
