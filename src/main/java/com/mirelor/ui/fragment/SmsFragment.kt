/*
 * Lists SMS conversations. Layout, recycler setup, the search box, outside touches and empty or
 * result views are handed to a SmsListPresenter helper, and SmsPresenter loads the data. Loaded
 * data returns through the SmsListView callbacks into SmsAdapter. The helper is created in
 * getLayoutId, so that call must come before initViews, onTouch or any event handler that uses
 * helper!!. Typing in the search box starts a search 100 ms after the last change. EventBus
 * events, delivered on the main thread, reload the list, remove a room or update the empty view.
 */
package com.mirelor.ui.fragment

import android.os.Handler
import android.text.Editable
import android.view.MotionEvent
import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.mirelor.been.SmsVO
import com.mirelor.multiple.wetalk.fragment.SmsListPresenter
import com.mirelor.mvpframework.presenter.SmsPresenter
import com.mirelor.ui.activity.MainActivity
import com.mirelor.ui.adapter.SmsAdapter
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.ItemListEditor
import com.mirelor.widget.SimpleTextWatcher
import com.mirelor.widget.ViewTouchListener
import app.event.HandShakingEvent
import app.event.ReCheckEvent
import app.event.RegisterEvent
import app.event.TextEvent
import contract.SmsListView as SmsListHelper
import app.view.SmsListView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import recyclerbase.BaseMvpFragment

class SmsFragment : BaseMvpFragment<SmsPresenter>(), SmsListView, ViewTouchListener {
    lateinit var smsAdapter: SmsAdapter
    private var listener: MainActivity.ActivityMarker? = null
    private var helper: SmsListHelper? = null
    private val handler = Handler()

    var searchText: String = ""
    /**
     * One shared Runnable instance, so removeCallbacks can cancel a search already posted.
     */
    private val searchRunnable = Runnable { searchSms() }
    val isListenerNull: Boolean
        get() = listener == null

    /**
     * A blank searchText loads the full local SMS list instead of searching.
     */
    private fun searchSms() {
        if (!StringUtils.isBlank(searchText)) presenter?.searchSms(searchText) else presenter?.loadLocateSms()
    }

    override fun getLayoutId(): Int {
        if (helper == null) initHelper()
        return helper!!.getLayoutId()
    }

    override fun setListeners() {}

    override fun showPage(position: Int) {
        helper?.onUnreadCountChanged(position)
    }

    /**
     * The received count is passed to removeSmsAt as the position to remove.
     */
    override fun showCount(count: Int) {
        smsAdapter.removeSmsAt(count)
    }

    override fun showSmsList(result: List<SmsVO>, clearList: Boolean) {
        // When clearList is false, the current items stay and the new results are passed to
        // loadSmsList on top of them.
        if (clearList) smsAdapter.clearSmsList()
        smsAdapter.loadSmsList(result.toMutableList())
    }

    override fun showRefreshing(loading: Boolean) {
        helper?.onSearchResult(loading, presenter, smsAdapter)
        // Loading also makes the presenter request the SMS role.
        if (loading) presenter?.showSmsRoleRequest()
    }

    override fun showMessage(result: String) {
        helper?.showWebChat(result)
    }

    override fun onTouch(ev: MotionEvent, view: View?): Boolean {
        // Throws if getLayoutId has not yet created the helper.
        return helper!!.onTouchOutside(ev, view)
    }

    private fun initHelper() {
        helper = SmsListPresenter(this)
    }

    override fun initViews() {
        super.initViews()
        // removeItem sends "_Free_" or "_SMS_" depending on isFree. setItem removes the sender
        // from the blacklist and insertItem adds it.
        smsAdapter = SmsAdapter(hostActivity, object : ItemListEditor<SmsVO> {
            override fun removeItem(position: Int, sms: SmsVO) {
                presenter?.deleteSms(position, sms.from, sms.to, if (sms.isFree) "_Free_" else "_SMS_")
            }

            override fun setItem(position: Int, m: SmsVO) {
                LogUtils.w(m)
                presenter?.removeFromBlacklist(m.from)
            }

            override fun insertItem(position: Int, m: SmsVO) {
                LogUtils.t("from " + m.from)
                presenter?.addToBlacklist(m.from)
            }
        })
        // The helper needs the adapter created just above.
        helper!!.setupRecyclerView(smsAdapter)
    }

    override fun onResumeRefresh() {
        super.onResumeRefresh()
        // Registered the first time the page shows and unregistered only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        helper!!.onPause()
        presenter?.checkRegisterMessage()
    }

    override fun startPresenter() {
        super.startPresenter()
        helper?.bindPresenter(presenter)
        presenter?.checkRegisterMessage()
        presenter?.checkWebChatGuide()
        // If the helper has no search input, no watcher is added and no debounce happens. For
        // example, typing "abc" quickly cancels each pending post, so only one search runs, with
        // "abc", 100 ms after the last key.
        helper?.getSearchInput()?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                handler.removeCallbacks(searchRunnable)
            }

            override fun afterTextChanged(s: Editable) {
                searchText = s.toString()
                handler.postDelayed(searchRunnable, 100)
            }
        })
    }

    override fun createPresenter(): SmsPresenter {
        val presenter = SmsPresenter(hostActivity)
        presenter.attachView(this)
        return presenter
    }

    fun setListener(listener: MainActivity.ActivityMarker) {
        this.listener = listener
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a search that is still pending from running after destroy.
        handler.removeCallbacks(searchRunnable)
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyReCheckMessageEvent(event: ReCheckEvent) {
        // Uses the helper's searchText, not this fragment's searchText field.
        val text = helper!!.searchText
        if (StringUtils.isBlank(text))
            presenter?.loadLocateSms() else
            presenter?.searchSms(text)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClearChatRoomEvent(event: TextEvent) {
        // The event's text is used as the room id to remove.
        smsAdapter.removeSmsByRoomId(event.text)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRegisterEvent(event: RegisterEvent) {
        // Passes the login state as the loading flag, the same call that showRefreshing makes.
        helper?.onSearchResult(event.isLoggedIn(), presenter, smsAdapter)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreHandShakingConfig(event: HandShakingEvent) {
        // Shows the helper's empty view when a handshake config is stored.
        helper?.showEmptyView()
    }
}
