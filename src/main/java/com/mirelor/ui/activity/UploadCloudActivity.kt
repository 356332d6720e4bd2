/*
 * Shows contacts grouped by account in a searchable, selectable list and hands them to
 * ContactPresenter for upload. The presenter sends results back through the EmptyContactView
 * callbacks. showGroupedContacts caches the account-to-contacts map, which the search field, the
 * account popup and the upload button all read. While registered, a ContactChangeEvent clears the
 * search and reloads. When showEmpty is called, the activity returns RESULT_OK to the fragment
 * that started it through launch.
 */
package com.mirelor.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import app.contact.ui.AccountItemHolder
import bootstrap.ContactChangeEvent
import app.view.EmptyContactView
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.mvpframework.presenter.ContactPresenter
import com.mirelor.service.ContactSyncService
import com.mirelor.ui.adapter.KeyListAdapter
import com.mirelor.ui.adapter.SelectableContactAdapter
import com.mirelor.utils.ContactGroupNames
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.BarIndexView
import com.mirelor.widget.MyRecyclerView
import com.mirelor.widget.MyTextView
import com.mirelor.widget.SectionHeaderDecoration
import com.mirelor.widget.SimpleTextWatcher
import com.mirelor.widget.WrapContentLinearLayoutManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import recyclerbase.HostFragment
import model.Contact
import java.util.Locale

/**
 * The view side of the contact MVP pair: createPresenter attaches this activity to the presenter,
 * so presenter results arrive through the override methods below.
 */
@SuppressLint("DefaultLocale")
class UploadCloudActivity : BaseMvpActivity<ContactPresenter>() , EmptyContactView{

    /**
     * Replaces the adapter's rows with the given list and leaves the cached contactsByAccount map
     * unchanged.
     */
    override fun showContacts(contactList: List<Contact>) {
        mAdapter.setData(contactList)
    }

    override fun onResumeRefresh() {
        presenter?.loadData()
    }

    /**
     * Sends back the launching intent with RESULT_OK, which the fragment receives under request
     * code 250 from launch. onBackClick finishes without setting a result, so Android reports
     * RESULT_CANCELED in that case.
     */
    override fun showEmpty() {
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Hides the loading indicator instead of showing one, then starts ContactSyncService.
     */
    override  fun showLoading(){
        hideLoading()
        startService(Intent(this, ContactSyncService::class.java))
    }

    /**
     * Runs on the main thread because it touches views. If the search field held text, clearing it
     * fires the text watcher, which resets the list to the cached contacts for the selected
     * account before loadData runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyEvent(event: ContactChangeEvent) {
        LogUtils.w("ContactChangeEvent")
        findViewById<EditText>(R.id.search).getText().clear()
        presenter?.loadData()
    }


    /**
     * Unregistering before super.onDestroy stops EventBus from delivering events to a destroyed
     * activity. The isRegistered check covers the case where initViews never registered it.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun createPresenter(): ContactPresenter= ContactPresenter(this).apply { attachView(this@UploadCloudActivity) }

    override fun getLayoutId(): Int = R.layout.activity_free_contact_select_with_search



    private var popupWindow: PopupWindow? = null

    /**
     * Keyed by internal account name in insertion order; the key all_contact_list is what
     * showGroupedContacts and onUploadClick read. The map is empty until showGroupedContacts runs,
     * so search, upload and the account popup find nothing before then.
     */
    private var contactsByAccount: LinkedHashMap<String, List<Contact>> = LinkedHashMap()



    /**
     * The map is cached even when it lacks all_contact_list, but the list only changes when that
     * key exists; otherwise the adapter keeps its old rows.
     */
    override fun showGroupedContacts(groupedContacts: LinkedHashMap<String, List<Contact>>) {
        LogUtils.t("result "+groupedContacts)
        contactsByAccount = groupedContacts
        val allContactsList = contactsByAccount["all_contact_list"] ?: return
        mAdapter.setData(allContactsList)
    }

    override fun bindClickListeners() {
        // Blank query shows the selected account's full list, otherwise the presenter filters it
        findViewById<EditText>(R.id.search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val query = s?.toString()
                // The label shows a display name, so it is mapped back to the internal key. An
                // unknown key gives an empty list, so a blank query then empties the adapter.
                val selectedAccountKey = ContactGroupNames.toInternalName(
                    findViewById<MyTextView>(R.id.selectAccount).text.toString()
                )
                val currentFilteredList = contactsByAccount[selectedAccountKey] ?: mutableListOf()

                if (StringUtils.isBlank(query)) {
                    mAdapter.setData(currentFilteredList)
                } else {
                    // The presenter searches only the selected account's list, not every contact.
                    presenter?.search(query!!, currentFilteredList)
                }
            }
        })

        findViewById<SuperTextView>(R.id.back_button).setOnClickListener { onBackClick(this, it) }
        findViewById<MyTextView>(R.id.select).setOnClickListener { toggleSelectMode(this, it) }
        findViewById<MyTextView>(R.id.upload).setOnClickListener { onUploadClick(this, it) }
        findViewById<MyTextView>(R.id.selectAccount).setOnClickListener { showAccountPopup(this, it) }

        // Sticky headers ask the adapter for titles and section boundaries by position, so they
        // follow whatever list is currently set.
        findViewById<MyRecyclerView>(R.id.recyclerView).addItemDecoration(
            SectionHeaderDecoration(object : SectionHeaderDecoration.SectionHeaderCallback {
                override fun getSectionTitle(position: Int): String? = mAdapter.getSectionHeader(position)
                override fun getStickyHeaderTitle(position: Int): String = mAdapter.getSectionLetter(position)
                override fun isSameSectionAsNext(position: Int): Boolean = mAdapter.isSameSection(position)
            })
        )

        findViewById<BarIndexView>(R.id.indexBarView).setOnLetterChangeListener(object : BarIndexView.LetterChangeListener {
            override fun onLetterChanged(letter: String) {
                // A letter with no matching section returns -1 and is ignored. Otherwise the
                // returned row is scrolled to the top with zero offset.
                val position = mAdapter.getPositionForSection(letter)
                if (position != -1) {
                    layoutManager.scrollToPositionWithOffset(position, 0)
                }
            }
        })
    }

    override fun initViews() {
        super.initViews()
        // Paired with the unregister in onDestroy; notifyEvent can fire at any point between the
        // two.
        EventBus.getDefault().register(this)

        findViewById<EditText>(R.id.search).clearFocus()

        // Has to run before mAdapter is handed to the RecyclerView below, because mAdapter is
        // lateinit and reading it earlier throws.
        setupAdapter()


        findViewById<MyRecyclerView>(R.id.recyclerView).apply {
            layoutManager = this@UploadCloudActivity.layoutManager
            setHasFixedSize(true)
            adapter = mAdapter
        }
    }


    /**
     * Shared by the RecyclerView and the index bar listener, which scrolls through it.
     */
    private val layoutManager = WrapContentLinearLayoutManager(this)
    private lateinit var mAdapter: SelectableContactAdapter


    /**
     * These labels also act as state: toggleSelectMode compares the select button's text with
     * SELECT_LABEL to choose between selecting and deselecting all.
     */
    private val SELECT_LABEL = ResourceHelper.getString2(R.string.select)
    private val DESELECT_LABEL = ResourceHelper.getString2(R.string.deselect)

    companion object {

        fun launch(fragment: HostFragment) {

            val intent = Intent(fragment.activity, UploadCloudActivity::class.java).apply {
                val bundle = Bundle()
                putExtras(bundle)
            }
            // Request code 250 is the code the fragment sees with the RESULT_OK set by showEmpty;
            // the bundle carries no extras.
            fragment.startActivityForResult(intent, 250)
        }
    }

    /**
     * The upload button is clickable and gets the active background only while the adapter reports
     * a selection. toggleSelectMode sets the same two properties directly.
     */
    private fun setupAdapter() {
        mAdapter = SelectableContactAdapter(this, false).also { ct ->
            ct?.setSelectionListener(object : SelectableContactAdapter.SelectionListener {
                override fun onSelectionChanged(hasSelection: Boolean) {
                LogUtils.t("select "+hasSelection )
                    findViewById<MyTextView>(R.id.upload).setClickable(hasSelection)
                    if (hasSelection) {
                        findViewById<MyTextView>(R.id.upload).setBackground(ResourceHelper.getDrawable2( R.drawable.bg_transport_bt))
                    } else {
                        findViewById<MyTextView>(R.id.upload).setBackground(ResourceHelper.getDrawable2( R.drawable.bg_traansport_bt_disable))
                    }
                }
            })
        }
    }

    /**
     * Passes the list stored under all_contact_list whatever account the label shows, and returns
     * without uploading if grouped contacts have not arrived yet.
     */
    private fun onUploadClick(activity: UploadCloudActivity, view: View) {
            val allContactsList = activity.contactsByAccount["all_contact_list"] ?: return
            activity.presenter?.upload(allContactsList)
    }

    // The button label tells which action comes next: select all or deselect all
    private fun toggleSelectMode(activity: UploadCloudActivity, view: View) {

            // If the label reads SELECT_LABEL, all rows are selected and it flips to
            // DESELECT_LABEL. Any other text clears every selection and disables upload.
            val isSelecting = activity.findViewById<MyTextView>(R.id.select)?.text == activity.SELECT_LABEL

            if (isSelecting) {
                activity.findViewById<MyTextView>(R.id.select)?.text = activity.DESELECT_LABEL
                activity.mAdapter.setAllSelected(true)
                activity.findViewById<MyTextView>(R.id.upload)?.isClickable = true
                activity.findViewById<MyTextView>(R.id.upload)?.background =
                    ResourceHelper.getDrawable2( R.drawable.bg_transport_bt)
            } else {
                activity.findViewById<MyTextView>(R.id.select)?.text = activity.SELECT_LABEL
                activity.mAdapter.setAllSelected(false)
                activity.findViewById<MyTextView?>(R.id.upload)?.isClickable = false
                activity.findViewById<MyTextView>(R.id.upload)?.background =
                    ResourceHelper.getDrawable2( R.drawable.bg_traansport_bt_disable)
            }

    }

    private fun onBackClick(activity: UploadCloudActivity, view: View) {
            activity.finish()
    }

    /**
     * Builds a new popup on every tap, listing the cached account keys in map order; the earlier
     * PopupWindow reference is overwritten.
     */
    private fun showAccountPopup(activity: UploadCloudActivity, anchor: View) {

            val accountList = ArrayList(activity.contactsByAccount.keys)

            val popupView = LayoutInflater.from(activity).inflate(R.layout.popup_wincon, null)
            val recyclerView = popupView.findViewById<RecyclerView>(R.id.recyclerview)
            recyclerView.layoutManager = WrapContentLinearLayoutManager(activity)
            recyclerView.adapter = KeyListAdapter(
                activity,
                accountList,
                object : AccountItemHolder.OnAccountClickListener {
                    override fun onClick(accountKey: String) {
                        LogUtils.t("account "+accountKey )
                        // The current query, lowercased and trimmed, goes to filterByAccount along
                        // with the new key, so the account change is applied together with the
                        // search.
                        val currentSearch = activity.findViewById<EditText>(R.id.search).text.toString().lowercase(Locale.getDefault()).trim()

                        activity.findViewById<MyTextView>(R.id.selectAccount)?.text =
                            ContactGroupNames.toDisplayName(accountKey)
                        activity.presenter?.filterByAccount(activity.contactsByAccount, accountKey, currentSearch)

                            // Resets the toggle so the next tap selects all; the adapter's
                            // selection and the upload button are left as they were.
                            activity.findViewById<MyTextView>(R.id.select)?.text = activity.SELECT_LABEL

                        activity.popupWindow?.dismiss()
                    }
                },
                activity.findViewById<MyTextView>(R.id.selectAccount)?.text.toString()
            )

            // Full width and content height. The popup is anchored under the chooseAccount view,
            // not under the tapped selectAccount view.
            activity.popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
                isOutsideTouchable = true
                isFocusable = true
            }
            activity.popupWindow?.showAsDropDown(activity.findViewById<MyTextView>(R.id.chooseAccount))

    }

}
