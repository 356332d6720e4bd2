/*
 * Shows the user's contacts in two tabs: a local list grouped by account and a cloud list. Which
 * tab is active is read back from the visibility of the personalUnderline and cloudUnderline
 * views. CloudContactPresenter2 does the loading and pushes results back through the
 * ContactListView callbacks (showContacts, onContactsGrouped, showCloudContacts,
 * setNeedResetCloud), which feed two adapters and the shared groupedContacts map. onResumeRefresh
 * rebuilds the tab state and both adapters and registers for EventBus events, so login, contact,
 * cloud and handshake events can refresh the lists. The needResetCloud flag lets only one cloud
 * reload through until the presenter sets it again.
 */
package com.mirelor.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.RectF
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.greendao.entry.ContactEntity
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.CloudContactPresenter2
import com.mirelor.service.ContactSyncService
import com.mirelor.ui.activity.AddContactActivity
import com.mirelor.ui.activity.EditContactActivity
import com.mirelor.ui.activity.UploadCloudActivity
import com.mirelor.ui.activity.WebViewActivity
import com.mirelor.ui.adapter.ContactIndexAdapter2
import com.mirelor.ui.adapter.ContactListAdapter
import com.mirelor.ui.adapter.KeyListAdapter
import com.mirelor.utils.AppConstants
import com.mirelor.utils.AppUtils
import com.mirelor.utils.ContactGroupNames
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.GuideBuilder
import com.mirelor.utils.NewMsgDialogs
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.AccountInfoCallback
import com.mirelor.widget.BarIndexView
import com.mirelor.widget.GuideView
import com.mirelor.widget.RegisterPromptDialog
import com.mirelor.widget.SectionHeaderDecoration
import com.mirelor.widget.SectionIndexer
import com.mirelor.widget.SimpleTextWatcher
import com.mirelor.widget.WrapContentLinearLayoutManager

import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.event.CloudChangedEvent as CloudChangeEvent
import bootstrap.ContactChangeEvent
import app.event.HandShakingEvent
import app.event.RegisterEvent
import app.permission.PermissionHelper
import model.Contact
import recyclerbase.BaseMvpFragment
import app.view.ContactListView
import app.permission.request.PermissionChecker
import app.permission.request.PermissionQuery
import app.contact.ui.AccountItemHolder
import app.dao.manager.UserSettingsStore
import com.mirelor.utils.FormatUtils as StringUtils2

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_contacts.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements ContactListView, so the presenter created in createPresenter calls back into this
 * fragment with loaded and filtered data.
 */
@SuppressLint("DefaultLocale")
class ContactsFragment : BaseMvpFragment<CloudContactPresenter2>(), ContactListView {
    /**
     * Read only in createPresenter, so setCloudEnabled must be called before the presenter is
     * created.
     */
    private var cloudEnabled: Boolean = false
    /**
     * Decides whether tvSelectMode and addOrImportCloud are shown; it is applied both on each
     * resume and on each showCloudContacts call.
     */
    private var showSelectMode: Boolean = false
    private var showBackButton = false
    /**
     * Set to string resources in onResumeRefresh and stays 0 until the first resume; the add and
     * import handlers pass these to the privacy tip dialogs.
     */
    private var importTipRes = 0
    private var addTipRes = 0
    /**
     * Created anew in initRecyclerViews on every resume, so touching it before the first resume
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: ContactIndexAdapter2
    private lateinit var mCloudAdapter: ContactListAdapter
    private lateinit var mLocalLManager: WrapContentLinearLayoutManager
    private lateinit var mCloudLManager: WrapContentLinearLayoutManager
    /**
     * Maps an internal account name to its contacts and is replaced whole by onContactsGrouped;
     * insertion order is the order shown in the account popup, and the key "all_contact_list"
     * holds the full list.
     */
    private var groupedContacts: LinkedHashMap<String, List<Contact>> = linkedMapOf()
    private var popupWindow: PopupWindow? = null
    private val appName: String = AppConstants.getAppName()
    /**
     * Gate for cloud reloads: loadCloudContacts and resetCloudContact clear it before asking the
     * presenter, and only setNeedResetCloud sets it back to true.
     */
    private var needResetCloud = true
    /**
     * Assigned only in showCloudGuide; dismissCloudGuide runs only from that guide's click
     * listener, so it never sees an unset value.
     */
    private lateinit var guideView: GuideView

    /**
     * Row actions of the cloud adapter: delete passes the entity's _id to the presenter, and edit
     * opens EditContactActivity with this fragment and the tapped entity.
     */
    private val cloudCallback: SectionIndexer<ContactEntity> = object : SectionIndexer<ContactEntity> {
        override fun onDelete(position: Int, item: ContactEntity) {
            getPresenter()?.deleteContacts(item.get_id())
        }

        override fun onEdit(position: Int, item: ContactEntity) {
            EditContactActivity.startFromFragment(this@ContactsFragment, item)
        }
    }

    /**
     * Only stored here; initRecyclerViews copies it into both adapters, so a listener set after a
     * resume reaches the adapters only on the next resume.
     */
    fun setSelectionListener(listener: AccountInfoCallback?) {
        this.accountCallback = listener
    }

    /**
     * Takes effect at the next onResumeRefresh or showCloudContacts, not at once.
     */
    fun setShowSelectMode(show: Boolean) {
        this.showSelectMode = show
    }

    fun setCloudEnabled(cloudEnabled: Boolean) {
        this.cloudEnabled = cloudEnabled
    }

    /**
     * Despite the parameter name, this only controls whether back_button is shown on resume.
     */
    fun setShowBackButton(grouped: Boolean) {
        this.showBackButton = grouped
    }

    /**
     * An empty result still keeps the list visible while the search box holds text, so a search
     * with no hits shows an empty list rather than the no-contacts placeholder. For example, an
     * empty list with search "an" leaves contacts visible.
     */
    override fun showCloudContacts(it: List<ContactEntity>) {
        if (it.size > 0) {
            noContacts.visibility = View.GONE
            contacts.visibility = View.VISIBLE
        } else {
            val key: String? = search.text.toString()
            if (!TextUtils.isEmpty(key)) {
                noContacts.visibility = View.GONE
                contacts.visibility = View.VISIBLE
            } else {
                noContacts.visibility = View.VISIBLE
                contacts.visibility = View.GONE
            }
        }
        if (this.showSelectMode) {
            tvSelectMode.visibility = View.VISIBLE
            addOrImportCloud.visibility = View.VISIBLE
        } else {
            tvSelectMode.visibility = View.GONE
            addOrImportCloud.visibility = View.GONE
        }
        // The data goes to the adapter after the visibility is settled, whether the list is empty
        // or not.
        mCloudAdapter.setData(it)
        LogUtils.t("=========== onGetCloudContactSuccess size ${it.size}")
    }

    /**
     * The parameter carries the login state, as passed by the cloud tab. When logged out, only a
     * login prompt is shown. When the cloud adapter is empty, it always searches all contacts.
     * Otherwise it reloads from the last sync time, but only while needResetCloud is true.
     */
    fun loadCloudContacts(fromPaging: Boolean) {
        if (fromPaging) {
            // The key is lowercased with the default locale and then trimmed, so "  Ann " becomes
            // "ann".
            val nameKey = search.text.toString().lowercase(Locale.getDefault()).trim()
            if (mCloudAdapter.getData().size == 0) {
                getPresenter()?.searchAllContacts(nameKey)
            } else {
                val cacheAccount = PingMeApplication.getInstance().cloudContactDaoManager.getLastSyncTime()
                if (this.needResetCloud) {
                    this.needResetCloud = false
                    getPresenter()?.loadCloudContacts(cacheAccount, nameKey)
                }
            }
        } else {
            RegisterPromptDialog(getHostActivity(), ResourceHelper.getString(R.string.you_need_login_into_account)).show()
        }
    }

    /**
     * The presenter gets the current cloudEnabled value and this fragment as its view before it is
     * returned, so callbacks can arrive straight away.
     */
    override fun createPresenter(): CloudContactPresenter2 {
        return CloudContactPresenter2(getHostActivity()).apply {
            setCloudEnabled(this@ContactsFragment.cloudEnabled)
            attachView(this@ContactsFragment)
        }
    }

    /**
     * Replaces the whole local list; the filtered results and the unfiltered group both come
     * through here.
     */
    override fun showContacts(t: List<Contact>) {
        mAdapter.updateData(t)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_contacts
    }

    override fun setListeners() {
        search.addTextChangedListener(object : SimpleTextWatcher() {
            // The active tab is judged by personalUnderline. On the local tab, the selected
            // account's group is filtered, and an empty key shows the whole group without asking
            // the presenter. On the cloud tab, the key goes to searchLocalContacts as typed.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var key: String = ""
                if (s != null) {
                    key = s.toString()
                }
                val isLocalSearch = personalUnderline.visibility == View.VISIBLE
                if (isLocalSearch) {
                    // The label in selectAccount is mapped back to its internal key; an unknown
                    // key gives an empty list, not null.
                    val account = ContactGroupNames.toInternalName(selectAccount.text.toString())
                    val data = groupedContacts[account] ?: arrayListOf()
                    if (TextUtils.isEmpty(key)) {
                        showContacts(data)
                    } else {
                        getPresenter()?.loadPersonList(key, data)
                    }
                } else {
                    getPresenter()?.searchLocalContacts(key)
                }
            }
        })
        // Acts only when the cloud tab is not already active. The search is cleared while
        // personalUnderline is still visible, so if the box held text, the watcher first resets
        // the local list to the whole selected group.
        cloud.setOnClickListener {
            if (cloudUnderline.visibility == View.GONE) {
                search.text.clear()
                cloudUnderline.visibility = View.VISIBLE
                personalUnderline.visibility = View.GONE
                localContacts.visibility = View.GONE
                cloudContacts.visibility = View.VISIBLE
                selectAccount.visibility = View.GONE
                // The login state is passed on as fromPaging, so a logged-out user gets the login
                // prompt instead of a load.
                val isLoggedIn = PingMeApplication.getInstance().userSessionManager.isLoggedIn()
                loadCloudContacts(isLoggedIn)
            }
        }
        // Here the search is cleared while the cloud tab is still active, so the watcher sends an
        // empty searchLocalContacts first. Cached local contacts are filtered at once. With no
        // cache and no stored accounts, the address book check runs; otherwise the current map is
        // filtered.
        personal.setOnClickListener {
            if (personalUnderline.visibility == View.GONE) {
                search.text.clear()
                personalUnderline.visibility = View.VISIBLE
                cloudUnderline.visibility = View.GONE
                localContacts.visibility = View.VISIBLE
                cloudContacts.visibility = View.GONE
                selectAccount.visibility = View.VISIBLE
                val isGetCacheLocalContact = PingMeApplication.getInstance().contactManager.getAllContacts().size > 0
                if (isGetCacheLocalContact) {
                    filterPersonalContacts()
                } else {
                    val isNeedRequestPermission =
                            PingMeApplication.getInstance().cacheDaoManager.accounts.isEmpty()
                    if (isNeedRequestPermission) {
                        getPresenter()?.checkAddressBook()
                    } else {
                        filterPersonalContacts()
                    }
                }
            }
        }
        initActionListeners()
        selectAccount.setOnClickListener {
            showAccountPopup(it)
        }
        // The callbacks read the mAdapter property each time they are called, so they follow the
        // new adapter that initRecyclerViews creates on every resume.
        localRecyclerView.addItemDecoration(SectionHeaderDecoration(object : SectionHeaderDecoration.SectionHeaderCallback {
            override fun getSectionTitle(position: Int): String? {
                return mAdapter.getSectionHeader(position)
            }

            override fun getStickyHeaderTitle(position: Int): String {
                return mAdapter.getSectionLetter(position)
            }

            override fun isSameSectionAsNext(position: Int): Boolean {
                return mAdapter.isSameSectionAsNext(position)
            }
        }))
        // The same header wiring for the cloud list, except that the same-section test goes
        // through isSameSection.
        cloudRecyclerView.addItemDecoration(SectionHeaderDecoration(object : SectionHeaderDecoration.SectionHeaderCallback {
            override fun getSectionTitle(position: Int): String? {
                return mCloudAdapter.getSectionHeader(position)
            }

            override fun getStickyHeaderTitle(position: Int): String {
                return mCloudAdapter.getSectionLetter(position)
            }

            override fun isSameSectionAsNext(position: Int): Boolean {
                LogUtils.t(position)
                LogUtils.t(mCloudAdapter.isSameSection(position))
                return mCloudAdapter.isSameSection(position)
            }
        }))
        // A result of -1 means no row starts with that letter. Otherwise the offset of 0 puts the
        // section's first row at the top of the list.
        indexBarView.setOnLetterChangeListener(object : BarIndexView.LetterChangeListener {
            override fun onLetterChanged(letter: String) {
                val position = mAdapter.findPositionForLetter(letter)
                if (position != -1) {
                    mLocalLManager.scrollToPositionWithOffset(position, 0)
                }
            }
        })
        indexBarView2.setOnLetterChangeListener(object : BarIndexView.LetterChangeListener {
            override fun onLetterChanged(letter: String) {
                val position2 = mCloudAdapter.getPositionForSection(letter)
                if (position2 != -1) {
                    mCloudLManager.scrollToPositionWithOffset(position2, 0)
                }
            }
        })
    }

    /**
     * Runs the full setup on every resume: it registers the event bus, sets up the title and back
     * button, and forces the personal tab. New adapters then replace the ones shown before, so the
     * lists show only what the presenter pushes afterwards.
     */
    override fun onResumeRefresh() {
        super.onResumeRefresh()
        // Registered on the first resume and unregistered only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        updateCloudVisibility()
        title_text.text = ResourceHelper.getString(R.string.me_contact_address)
        title_text.visibility = View.VISIBLE
        menu_right.visibility = View.INVISIBLE
        back_button.setDrawable(ResourceHelper.getDrawable(R.drawable.back_button))
        // The tip resources are assigned here, so the add and import dialogs use 0 if they are
        // triggered before the first resume.
        importTipRes = R.string.un_address_tip
        addTipRes = R.string.cancel_address_tip
        back_button.setText(ResourceHelper.getString(R.string.text_btn_back))
        back_button.setOnClickListener {
            getHostActivity().onBackPressed()
        }
        // Visibility follows the value last given to setShowBackButton.
        if (showBackButton) {
            back_button.visibility = View.VISIBLE
        } else {
            back_button.visibility = View.GONE
        }
        if (showSelectMode) {
            tvSelectMode.visibility = View.VISIBLE
            addOrImportCloud.visibility = View.VISIBLE
        } else {
            tvSelectMode.visibility = View.GONE
            addOrImportCloud.visibility = View.GONE
        }

        // Resets to the personal tab on each resume, whichever tab was active before.
        personalUnderline.visibility = View.VISIBLE
        cloudUnderline.visibility = View.GONE
        localContacts.visibility = View.VISIBLE
        cloudContacts.visibility = View.GONE
        initPrivacyViews()
        initRecyclerViews()
    }

    /**
     * All contacts are loaded at start only when the handshake enables phone contacts and the user
     * has agreed to upload; otherwise the local list waits for a later load.
     */
    override fun startPresenter() {
        super.startPresenter()
        val isEnableContact = PingMeApplication.getInstance().cacheDaoManager.handShaking.enablePhoneContacts
        LogUtils.t(isEnableContact, UserSettingsStore.isUploadContactAgreed)
        val isLoadContact = isEnableContact && UserSettingsStore.isUploadContactAgreed
        if (isLoadContact) {
            getPresenter()?.loadAllContacts()
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the cloud tab's space in the layout when contacts are
     * disabled by the handshake.
     */
    private fun updateCloudVisibility() {
        val isEnableContactList = PingMeApplication.getInstance().cacheDaoManager.handShaking.enableContacts
        LogUtils.t("enableContacts $isEnableContactList")
        if (isEnableContactList) {
            cloud.visibility = View.VISIBLE
        } else {
            cloud.visibility = View.INVISIBLE
        }
    }

    /**
     * Both adapters get the accountCallback that is current at this moment, and each list gets its
     * own layout manager, which the index bars scroll.
     */
    private fun initRecyclerViews() {
        mAdapter = ContactIndexAdapter2(getHostActivity(), false).apply {
            setAccountInfoCallback(this@ContactsFragment.accountCallback)
        }
        mLocalLManager = WrapContentLinearLayoutManager(getHostActivity())
        localRecyclerView.layoutManager = mLocalLManager
        localRecyclerView.setHasFixedSize(true)
        localRecyclerView.adapter = mAdapter
        mAdapter.setItemClickListener(object : ContactIndexAdapter2.ItemClickListener {
            override fun onItemClick(position: Int) {
                // Tapping the last visible row scrolls one row further so the next row comes into
                // view. For example, with rows 0–7 visible, a tap on 7 scrolls to 8; taps on other
                // rows do nothing here.
                var lastVisiblePosition = mLocalLManager.findLastVisibleItemPosition()
                // scroll one row further when the last visible row is tapped
                if (position == lastVisiblePosition) {
                    lastVisiblePosition++
                    mLocalLManager.smoothScrollToPosition(localRecyclerView, null, lastVisiblePosition)
                }
            }
        })

        // The cloud adapter gets the account callback through setSideBar and the delete and edit
        // actions through setIndexer.
        mCloudAdapter = ContactListAdapter(getHostActivity(), false).apply {
            setSideBar(this@ContactsFragment.accountCallback)
        }
        mCloudAdapter.setIndexer(cloudCallback)
        mCloudLManager = WrapContentLinearLayoutManager(getHostActivity())
        cloudRecyclerView.layoutManager = mCloudLManager
        cloudRecyclerView.setHasFixedSize(true)
        cloudRecyclerView.adapter = mCloudAdapter
    }

    /**
     * The select-mode buttons run their action and then close the mask by clicking tvUnSelectMode.
     * Add goes through the add-cloud agreement, and import goes through the contacts permission
     * flow.
     */
    private fun initActionListeners() {
        rlAddContact.setOnClickListener {
            runAfterLogin(::addContactActivity, addTipRes)
            tvUnSelectMode.performClick()
        }
        rlImportNow.setOnClickListener {
            checkContactsPermission(::uploadCloudActivity, importTipRes)
            tvUnSelectMode.performClick()
        }
        // Setting a listener, even a null one, makes the mask clickable, so it takes taps meant
        // for the views below. An alpha of 77 out of 255 leaves it mostly see-through.
        tvSelectMode.setOnClickListener {
            mask.visibility = View.VISIBLE
            mask.setOnClickListener(null)
            val a = 77
            mask.background.alpha = a
        }
        tvUnSelectMode.setOnClickListener {
            mask.visibility = View.GONE
        }
        // Unlike rlAddContact, this button checks login first and shows the login prompt when
        // logged out.
        addContact.setOnClickListener {
            if (PingMeApplication.getInstance().userSessionManager.isLoggedIn()) {
                runAfterLogin(::addContactActivity, addTipRes)
            } else {
                val content = ResourceHelper.getString(R.string.you_need_login_into_account)
                RegisterPromptDialog(getHostActivity(), content).show()
            }
        }
        importNow.setOnClickListener {
            if (PingMeApplication.getInstance().userSessionManager.isLoggedIn()) {
                checkContactsPermission(::uploadCloudActivity, importTipRes)
            } else {
                val content = ResourceHelper.getString(R.string.you_need_login_into_account)
                RegisterPromptDialog(getHostActivity(), content).show()
            }
        }
    }

    /**
     * Filters the selected account's group with the search text trimmed but not lowercased; an
     * unknown account gives an empty list.
     */
    private fun filterPersonalContacts() {
        val account = ContactGroupNames.toInternalName(selectAccount.text.toString())
        val list = groupedContacts[account] ?: arrayListOf()
        getPresenter()?.loadPersonList(search.text.toString().trim(), list)
    }

    /**
     * Does nothing until contacts have been grouped. Blank account keys are left out. Choosing an
     * item shows its display name, asks the presenter to select that group with the lowercased,
     * trimmed search key, and closes the popup.
     */
    private fun showAccountPopup(view: View) {
        if (groupedContacts.isEmpty()) {
            return
        }
        val keys = groupedContacts.keys.toList().filter {
            !TextUtils.isEmpty(it)
        }
        val inflater = LayoutInflater.from(getHostActivity())
        val contentView = inflater.inflate(R.layout.list_key_popup, null)
        val rvKeys = contentView.findViewById<RecyclerView>(R.id.rvKeys)
        rvKeys.setLayoutManager(WrapContentLinearLayoutManager(getHostActivity()))
        rvKeys.setAdapter(KeyListAdapter(getHostActivity(), ArrayList(keys), object : AccountItemHolder.OnAccountClickListener {
            override fun onClick(item: String) {
                LogUtils.t("account $item")
                selectAccount.text = ContactGroupNames.toDisplayName(item)
                val s2 = search.text.toString().lowercase(Locale.getDefault()).trim()
                getPresenter()?.selectContacts(groupedContacts, item, s2)
                popupWindow?.dismiss()
            }
        }, selectAccount.text.toString()))
        // Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT, and the popup is focusable so
        // a tap outside it dismisses it; it drops down from indicator.
        popupWindow = PopupWindow(contentView, -1, -2, true)
        popupWindow!!.isOutsideTouchable = true
        popupWindow?.isFocusable = true
        popupWindow?.showAsDropDown(indicator)
    }

    /**
     * The enable-contacts banner shows only until upload consent is stored. The same privacy link
     * text is used on both tabs.
     */
    private fun initPrivacyViews() {
        val isAgreePersonalContact = UserSettingsStore.isUploadContactAgreed
        if (isAgreePersonalContact) {
            firstEnableContacts.visibility = View.GONE
        } else {
            firstEnableContacts.visibility = View.VISIBLE
        }
        mtv_enableContacts.setOnClickListener {
            onEnableContactsClick(it)
        }
        // Builds the tip text followed by an underlined, coloured "<app name> <privacy policy>"
        // link label.
        val spannable = Html.fromHtml(
                ResourceHelper.getString(R.string.find_contact) + " <font color=#02A2FF><u>" + appName + " " + ResourceHelper.getString(
                        R.string.privacy_policy) + "</u></font>")
        privacyPolicy.text = spannable
        privacyPolicy.setOnClickListener {
            onPrivacyPolicyClick(it)
        }
        privacyPolicyCloud.text = spannable
        privacyPolicyCloud.setOnClickListener {
            onPrivacyPolicyCloudClick(it)
        }
    }

    /**
     * Without READ_CONTACTS, the permission dialog gets startContactSyncService to run afterwards;
     * consent is stored only on the already-granted path here.
     */
    private fun onEnableContactsClick(view: View) {
        val isGrant = PermissionChecker.isPermissionGranted(getHostActivity(), "android.permission.READ_CONTACTS")
        if (!isGrant) {
            PermissionHelper.showContactsPermissionDialog(getHostActivity(),
                    NewMsgDialogs.buildPrivacyTip(getHostActivity(), R.string.privacyEnableContact),
                    ::startContactSyncService)
        } else {
            startContactSyncService()
            UserSettingsStore.isUploadContactAgreed = true
        }
    }

    private fun onPrivacyPolicyClick(view: View) {
        openPrivacyPolicy()
    }

    private fun onPrivacyPolicyCloudClick(view: View) {
        openPrivacyPolicy()
    }

    /**
     * Runs the action at once when the add-cloud agreement is stored. Otherwise a privacy dialog
     * appears whose agree button runs the action, and cancelling runs nothing. Login is not
     * checked here.
     */
    private fun runAfterLogin(action: () -> Unit, alertTip: Int) {
        val agreePrivacyPolicy = UserSettingsStore.isAddCloudContactAgreed
        if (agreePrivacyPolicy) {
            action.invoke()
        } else {
            val dialog = AlertDialogBuilder(getHostActivity()).setImage(AppUtils.getDialogHeader())
            dialog.setButtons(ResourceHelper.getDimensionPixelSize(R.dimen.alert_dialog_button_min_width),
                    ResourceHelper.getDimensionPixelSize(R.dimen.alert_dialog_button_min_width))
                    .setContent(NewMsgDialogs.buildPrivacyTip(getHostActivity(), alertTip))
                    .setPositiveButton(R.string.agree_and_continue) { di, i ->
                        onLoginDialogConfirm(action, di, i)
                    }
                    .setCancelButton(null).create().show()
        }
    }

    /**
     * The agreement is stored before the action runs, so later taps skip the dialog.
     */
    private fun onLoginDialogConfirm(action: () -> Unit, di: DialogInterface, i: Int) {
        UserSettingsStore.isAddCloudContactAgreed = true
        action.invoke()
        di.dismiss()
    }

    /**
     * There are three outcomes. Without upload consent, the contacts dialog is shown with the
     * action. When permission is not granted, no rationale is due and the store shows an earlier
     * request, a settings dialog appears and the action does not run. In every other case the
     * permission is requested, and the action runs only if it is granted.
     */
    private fun checkContactsPermission(action: () -> Unit, alertTip: Int) {
        val enablePersonalContact = UserSettingsStore.isUploadContactAgreed
        if (enablePersonalContact) {
            val permissions = PermissionQuery.queryPermissions(getHostActivity(),
                    "android.permission.READ_CONTACTS")
            // Takes the first entry of the query result, which must not be empty, and uses it as
            // the permission label in the title and message.
            val jobName = permissions[0]
            LogUtils.t(
                    PermissionChecker.isPermissionGranted(getHostActivity(), "android.permission.READ_CONTACTS"))
            LogUtils.t(
                    PermissionChecker.shouldShowRationale(getHostActivity(), "android.permission.READ_CONTACTS"))
            LogUtils.t(UserSettingsStore.hasPermission("android.permission.READ_CONTACTS"))
            val hasGrantContacts = PermissionChecker.isPermissionGranted(getHostActivity(), "android.permission.READ_CONTACTS")
            val hasNotify = PermissionChecker.shouldShowRationale(getHostActivity(), "android.permission.READ_CONTACTS")
            val hasPermission = UserSettingsStore.hasPermission("android.permission.READ_CONTACTS")
            // Not granted, no rationale is due, and the store shows an earlier request: the user is
            // sent to app settings instead of the system prompt.
            if (!hasGrantContacts && !hasNotify && hasPermission) {
                val title = String.format(
                        ResourceHelper.getString(R.string.permission_title_rationale),
                        AppUtils.getAppNameText(), jobName)
                val prompt = String.format(
                        ResourceHelper.getString(R.string.permission_message_cloud_rationale),
                        AppUtils.getAppNameText(), jobName)
                val dialog = AlertDialogBuilder(getHostActivity())
                dialog.setTitle(title).setMessage(prompt).setImage(AppUtils.getDialogHeader())
                        .setIcon(R.drawable.ic_launcher_small)
                        .setButtons(ResourceHelper.getDimensionPixelSize(R.dimen.alert_dialog_button_min_width),
                                ResourceHelper.getDimensionPixelSize(
                                        R.dimen.alert_dialog_button_min_width))
                        .setPositiveButton(R.string.hint_go_to_setting) { di, i ->
                            onImportDialogConfirm(
                                    di,
                                    i)
                        }
                        .setCancelButton { di, i -> onImportDialogCancel(di, i) }
                        .create().show()
            } else {
                PermissionChecker.newRequest(getHostActivity()).withDefault().requestPermission(
                        "android.permission.READ_CONTACTS").onGranted { list ->
                    onPermissionGranted(action,
                            list)
                }.onDenied { list ->
                    onPermissionDenied(
                            list)
                }
                        .start()
            }
        } else {
            PermissionHelper.showContactsPermissionDialog(getHostActivity(),
                    NewMsgDialogs.buildPrivacyTip(getHostActivity(), alertTip), action)
        }
    }

    /**
     * Dismisses the dialog and opens the app settings; the pending action is not run from here.
     */
    private fun onImportDialogConfirm(di: DialogInterface, i: Int) {
        di.dismiss()
        AppUtils.openAppSettings(getHostActivity())
    }

    private fun onImportDialogCancel(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    /**
     * Runs the action; the granted list is not used.
     */
    private fun onPermissionGranted(action: () -> Unit, list: List<String>) {
        action.invoke()
    }

    private fun onPermissionDenied(list: List<String>) {
    }

    private fun addContactActivity() {
        AddContactActivity.startNew(this)
    }

    /**
     * Highlights the first section of the local list, at most its first two rows. Rows A,A,A,B
     * give childIndex 2, which is capped to 1. Rows A,B give 0, so only the first row is lit.
     * Child views are counted from the first visible row, so this assumes the list is at its top.
     */
    private fun showCloudGuide() {
        val tipView = GuideBuilder.createTipView(getHostActivity(), ResourceHelper.getString(R.string.import_cloud_hint), 49)
        // highlight the first section of the list, at most its first two rows
        val data = mAdapter.getData()
        if (data.isEmpty()) return
        val firstLetter = data[0].getFirstLetter()
        var childIndex = 1
        for (i in 0 until data.size) {
            if (data[i].getFirstLetter() != firstLetter) {
                childIndex = i - 1
                break
            }
        }
        if (childIndex > 1) {
            childIndex = 1
        }
        // With one row on screen, getChildAt(1) is null and the guide is skipped. The flag stays
        // set, so it is retried on the next grouping.
        val targetView = localRecyclerView.getChildAt(0) ?: return
        val lightLocation = IntArray(2) { -1 }
        targetView.getLocationInWindow(lightLocation)
        val clipPathView = localRecyclerView.getChildAt(childIndex) ?: return
        val location = IntArray(2) { -1 }
        clipPathView.getLocationInWindow(location)
        val rectF = RectF()
        rectF.left = 0f
        rectF.right = targetView.width.toFloat()
        // The highlight runs from padding_20 above the first row's top down to the bottom of the
        // chosen row, across the first row's width.
        rectF.top = lightLocation[1].toFloat() - ResourceHelper.getDimensionPixelSize(
                R.dimen.padding_20)
        rectF.bottom = location[1].toFloat() + clipPathView.height
        val builder = GuideBuilder.createBuilder(context, clipPathView, tipView)
        builder.setDirection(GuideView.Direction.BOTTOM).setTargetRect(rectF)
        guideView = builder.setOnclickListener { dismissCloudGuide() }.build()
        guideView.show()
        // Cleared only once the guide is actually shown, so it is shown at most once.
        UserSettingsStore.isContactGuide = false
    }

    private fun dismissCloudGuide() {
        guideView.hide()
    }


    /**
     * Only RESULT_OK results with one of the three request codes below trigger a cloud reload;
     * everything else is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.t("requestCode $requestCode resultCode $resultCode")
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            250, 251, 252 -> {
                resetCloudContact()
            }
        }
    }

    /**
     * Hides any loading view and then reloads from the last sync time, gated by needResetCloud
     * like loadCloudContacts. Unlike that method, it never falls back to searchAllContacts when
     * the list is empty.
     */
    private fun resetCloudContact() {
        LogUtils.t("resetCloudContact")
        hideLoading()
        val str = search.text.toString().lowercase(Locale.getDefault())
        val nameKey = str.trim()
        val cacheAccount = PingMeApplication.getInstance().cloudContactDaoManager.getLastSyncTime()
        if (this.needResetCloud) {
            this.needResetCloud = false
            getPresenter()?.loadCloudContacts(cacheAccount, nameKey)
        }
    }

    /**
     * The sync service starts before the upload screen opens.
     */
    private fun uploadCloudActivity() {
        startContactSyncService()
        UploadCloudActivity.launch(this)
    }

    /**
     * Hides the enable-contacts banner and loading view, then starts ContactSyncService with the
     * host activity.
     */
    private fun startContactSyncService() {
        firstEnableContacts.visibility = View.GONE
        hideLoading()
        val intent = Intent(getHostActivity(), ContactSyncService::class.java)
        getHostActivity().startService(intent)
    }

    /**
     * Opens the privacy policy URL with a back label and the contacts title for the web screen.
     */
    private fun openPrivacyPolicy() {
        val url = FormatUtils.getPrivacyPolicyUrl()
        val d = ResourceHelper.getString(R.string.text_back)
        val s = ResourceHelper.getString(R.string.me_contact_address)
        WebViewActivity.startWithLoading(getHostActivity(), url, d, s, true)
    }


    /**
     * Delivered on the main thread because it touches views. Events are received only after the
     * first resume registers the fragment and until onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyEvent(event: CloudChangeEvent) {
        LogUtils.t("CloudChangeEvent")
        resetCloudContact()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyEvent(event: ContactChangeEvent) {
        LogUtils.t("ContactChangeEvent")
        // Clearing the search fires the text watcher first; then the full contact list is
        // reloaded.
        search.text.clear()
        getPresenter()?.loadAllContacts()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyEvent(event: RegisterEvent) {
        LogUtils.w(event.isLoggedIn())
        // On login, the personal tab is shown. On logout, the cache is cleared, local contacts are
        // reloaded, the cloud adapter's list is emptied in place and redrawn, and the placeholder
        // is shown.
        if (event.isLoggedIn()) {
            personalUnderline.visibility = View.VISIBLE
            cloudUnderline.visibility = View.GONE
            localContacts.visibility = View.VISIBLE
            cloudContacts.visibility = View.GONE
            selectAccount.visibility = View.VISIBLE
        } else {
            PingMeApplication.getInstance().cacheDaoManager.clear()
            getPresenter()?.loadAllContacts()
            mCloudAdapter.getData().clear()
            mCloudAdapter.notifyDataSetChanged()
            noContacts.visibility = View.VISIBLE
            contacts.visibility = View.GONE
            tvSelectMode.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyEvent(event: HandShakingEvent) {
        // Re-reads the handshake flag so the cloud tab follows updated settings.
        LogUtils.t("hide or show cloud button when update HandShakingConfig")
        updateCloudVisibility()
    }

    /**
     * Called by the presenter to open the needResetCloud gate again for the next reload.
     */
    override fun setNeedResetCloud(reset: Boolean) {
        needResetCloud = reset
    }

    /**
     * Releases the cloud contact store and unregisters from the event bus before the base class
     * tears down.
     */
    override fun onDestroy() {
        PingMeApplication.getInstance().cloudContactDaoManager.release()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The map is stored for tab and account filtering, but the adapter always gets the full
     * "all_contact_list" group, or an empty list if it is missing. The guide is delayed 400 ms so
     * rows are laid out before their positions are measured.
     */
    override fun onContactsGrouped(contacts: LinkedHashMap<String, List<Contact>>) {
        groupedContacts = contacts
        val list = contacts.get("all_contact_list") ?: arrayListOf()
        mAdapter.updateData(list)
        val isShowGuide = UserSettingsStore.isContactGuide && contacts.size != 0
        if (isShowGuide) {
            localRecyclerView.postDelayed(object : Runnable {
                override fun run() {
                    showGuideIfNeeded()
                }
            }, 400L)
        }
    }

    /**
     * The delayed call can arrive after the view is gone, so it checks for a view first; the guide
     * is shown only on the personal tab.
     */
    private fun showGuideIfNeeded() {
        if (view != null && personalUnderline.visibility == View.VISIBLE) {
            showCloudGuide()
        }
    }

    /**
     * Filled by setSelectionListener and read when initRecyclerViews builds the adapters; null is
     * passed on as is.
     */
    private var accountCallback: AccountInfoCallback? = null

    /**
     * Sends the raw search text, neither trimmed nor lowercased, to the presenter's search.
     */
    override fun onSearchTextChanged() {
        val searchString = search.text.toString()
        getPresenter()?.searchLocalContacts(searchString)
    }
}
