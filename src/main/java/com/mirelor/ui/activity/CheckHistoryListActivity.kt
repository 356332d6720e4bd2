/*
 * Shows one of four paged history lists (calls, payments, subscriptions or SMS) in a single
 * RecyclerView, with the list kind passed in the launch bundle. createPresenter picks the matching
 * presenter and initViews sets titles and item listeners; after that, reloadFirstPage, scroll
 * events and LoadMoreFrameCallback all call presenter.loadData(date, pageNo). Results arrive in
 * the check* callbacks. These fill or extend the adapter and then either advance pageNo or move
 * date to an earlier month, until the limit derived from dayStep ends paging with hasMore false.
 * isLoadingMore decides whether a result replaces or is appended to the shown rows. A profile
 * check error stores a pending action that onResume acts on.
 */
package com.mirelor.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Choreographer
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.Call
import com.mirelor.been.CallListVO
import com.mirelor.been.NormalSmsListVO
import com.mirelor.been.PaymentListVO
import com.mirelor.been.SmsVO
import com.mirelor.been.SubscribeVO
import com.mirelor.been.Subscription
import com.mirelor.been.SubscriptionVO
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.CheckCallHistoryListPresenter
import com.mirelor.mvpframework.presenter.HistoryBasePresenter
import com.mirelor.mvpframework.presenter.PaymentHistoryPresenter
import com.mirelor.mvpframework.presenter.SmsHistoryListPresenter
import com.mirelor.mvpframework.presenter.SubscriptionListPresenter as SubscriptionHistoryListPresenter
import com.mirelor.ui.adapter.MultiTypeRecordAdapter
import com.mirelor.utils.NewMsgDialogs
import com.mirelor.utils.PhoneUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.ItemListEditor
import com.mirelor.widget.MyRecyclerView
import com.mirelor.widget.MySwipeRefreshLayout
import com.mirelor.widget.ResultCallback
import com.mirelor.widget.WrapContentLinearLayoutManager
import app.dialog.MessageDialogBuilder
import app.view.CallView
import app.exception.SubscribeException as ProfileStatusException
import logging.Logger

class CheckHistoryListActivity : BaseMvpActivity<HistoryBasePresenter>(), CallView {
    /**
     * Selects the presenter in createPresenter and the titles and item listeners in initViews.
     */
    enum class Type {
        Call, Payment, Subscription, Sms
    }

    /**
     * Load-more check posted after a non-empty page that may be followed by more rows. It is kept
     * so a newer post can be told apart from an older one and so onDestroy can cancel it.
     */
    private var frameCallback: LoadMoreFrameCallback? = null

    /**
     * True while a request for a further page is outstanding. check* then append rows instead of
     * replacing them, and onScrolled will not send a second request. It is reset in
     * reloadFirstPage and showLoading3.
     */
    var isLoadingMore = false
    private lateinit var mAdapter: MultiTypeRecordAdapter
    lateinit var mLayoutManager: WrapContentLinearLayoutManager
    private var type = Type.Call
    override fun requiresBundle() = true
    override fun getLayoutId() = 2131492898

    override fun createPresenter(): HistoryBasePresenter? {
        // Both launch helpers put this key; without it getSerializable gives null and the cast
        // throws. A missing step falls back to 3.
        type = getBundleArgs().getSerializable("-history_type-") as Type
        dayStep = getBundleArgs().getInt("-history_step-", 3)
        val presenter: HistoryBasePresenter
        // Every branch attaches this activity as the view. The presenter casts in initViews rely
        // on the class chosen here for the same type.
        when (type) {
            Type.Call -> {
                presenter = CheckCallHistoryListPresenter(this)
                presenter.attachView(this)
            }

            Type.Payment -> {
                presenter = PaymentHistoryPresenter(this)
                presenter.attachView(this)
            }

            Type.Subscription -> {
                presenter = SubscriptionHistoryListPresenter(this)
                presenter.attachView(this)
            }

            Type.Sms -> {
                presenter = SmsHistoryListPresenter(this)
                presenter.attachView(this)
            }
        }
        return presenter
    }

    /**
     * date and pageNo form the request cursor sent to loadData, and only this class changes them.
     * hasMore turns false once the month limit is reached, which stops scroll-triggered loads.
     */
    var date = StringUtils.currentMonth()
        private set

    var pageNo = 1
        private set


    var hasMore = true
        private set

    /**
     * Passed with the current month to shiftMonth to get the limit month that paging compares date
     * against.
     */
    private var dayStep = 3

    /**
     * profileStatus and pendingAction are filled from a profile check error; pendingAction stays
     * -1 until the dialog reports an action.
     */
    private var profileStatus = -2

    private var pendingAction = -1


    /**
     * Resets the cursor to page 1 of the current month and clears isLoadingMore, so the next
     * result replaces the adapter's rows rather than adding to them. Used by pull-to-refresh,
     * onResumeRefresh and showSubscribe.
     */
    private fun reloadFirstPage() {
        val month = StringUtils.currentMonth()
        date = month
        pageNo = 1
        hasMore = true
        isLoadingMore = false
        LogUtils.t("refresh mDate $month mPageNo 1")
        presenter?.loadData(date, pageNo)
    }

    /**
     * Shows the result hint, then fetches the list again from the first page.
     */
    override fun showSubscribe(result: SubscribeVO) {
        val builder = MessageDialogBuilder(this)
        builder.setMessage(result.subHint)
            .setPositiveButton(2131690341)
            .create()
            .show()
        reloadFirstPage()
    }

    /**
     * Applies one page of calls and moves the cursor. It returns false only when this month was
     * empty and it has already requested an earlier month itself; every other path returns true.
     * Example: a full page of 20 on page 1 sets pageNo to 2 and posts a load-more check. If only 7
     * rows come back, the month is done: while date is still later than the limit month, pageNo
     * goes back to 1 and date moves to the previous month; otherwise hasMore becomes false and no
     * check is posted.
     */
    override fun checkCalls(result: CallListVO): Boolean {
        LogUtils.w(result)
        if (result.totalRows > 0) {
            if (isLoadingMore) {
                mAdapter.addCalls(result.callList)
            } else {
                mAdapter.setCalls(result.callList.toMutableList())
            }
            // A full page means more rows in this month; otherwise step back a month until dayStep is reached
            if (result.callList.size == 20) {
                pageNo++
            } else {
                val curMonth = StringUtils.currentMonth()
                val prev = StringUtils.shiftMonth(curMonth, dayStep)
                if (prev < date) {
                    pageNo = 1
                    date = StringUtils.getPreviousMonth(date)
                } else {
                    hasMore = false
                    return true
                }
            }
            // The check runs on a frame at least 300 ms later. It loads more only if the rows so
            // far do not fill the screen, because otherwise scrolling triggers the next load.
            frameCallback = LoadMoreFrameCallback()
            Choreographer.getInstance().postFrameCallbackDelayed(frameCallback, 300)
        } else {
            // Empty month: while date is later than the limit, the code steps back one month and
            // requests it at once, keeping the current pageNo.
            val curMonth = StringUtils.currentMonth()
            val prev = StringUtils.shiftMonth(curMonth, dayStep)
            if (prev < date) {
                date = StringUtils.getPreviousMonth(date)
                LogUtils.t("onGetCallListSuccess mDate $date, mPageNo $pageNo")
                presenter?.loadData(date, pageNo)
                return false
            } else {
                // At the limit with nothing shown, an empty list is set. Otherwise, if the limit
                // month itself came back empty, paging stops.
                if (mAdapter.isCallsEmpty()) {
                    mAdapter.setCalls(ArrayList())
                } else {
                    if (prev == date) {
                        if (result.callList.size == 0) {
                            hasMore = false
                        }
                    }
                }

            }
        }
        return true
    }

    /**
     * Same paging rules as checkCalls, applied to SMS rows.
     */
    override fun checkSms(result: NormalSmsListVO): Boolean {
        LogUtils.w(result)
        if (result.totalRows > 0) {
            if (isLoadingMore) {
                mAdapter.addSmss(result.smsList)
            } else {
                mAdapter.setSmss(result.smsList.toMutableList())
            }
            if (result.smsList.size == 20) {
                pageNo++
            } else {
                val curMonth = StringUtils.currentMonth()
                val prev = StringUtils.shiftMonth(curMonth, dayStep)
                if (prev < date) {
                    pageNo = 1
                    date = StringUtils.getPreviousMonth(date)
                } else {
                    hasMore = false
                    return true
                }
            }
            frameCallback = LoadMoreFrameCallback()
            Choreographer.getInstance().postFrameCallbackDelayed(frameCallback, 300)
        } else {
            val curMonth = StringUtils.currentMonth()
            val prev = StringUtils.shiftMonth(curMonth, dayStep)
            if (prev < date) {
                date = StringUtils.getPreviousMonth(date)
                LogUtils.t("mDate $date, mPageNo $pageNo")
                presenter?.loadData(date, pageNo)
                return false
            } else {

                if (mAdapter.isSmsEmpty()) {
                    mAdapter.setSmss(ArrayList())
                } else {
                    if (prev == date) {
                        if (result.smsList.size == 0) {
                            hasMore = false
                        }
                    }
                }
            }
        }
        return true
    }


    /**
     * Same paging rules as checkCalls, applied to payments; this version logs nothing when it
     * steps to an earlier month.
     */
    override fun checkPayments(result: PaymentListVO): Boolean {
        LogUtils.w(result)
        if (result.totalRows > 0) {
            if (isLoadingMore) {
                mAdapter.addPayments(result.paymentList)
            } else {
                mAdapter.setPayments(result.paymentList.toMutableList())
            }

            if (result.paymentList.size == 20) {
                pageNo++
            } else {
                val curMonth = StringUtils.currentMonth()
                val prev = StringUtils.shiftMonth(curMonth, dayStep)
                if (prev < date) {
                    pageNo = 1
                    date = StringUtils.getPreviousMonth(date)
                } else {
                    hasMore = false
                    return true
                }
            }

            frameCallback = LoadMoreFrameCallback()
            Choreographer.getInstance().postFrameCallbackDelayed(frameCallback, 300)
        } else {

            val curMonth = StringUtils.currentMonth()
            val prev = StringUtils.shiftMonth(curMonth, dayStep)
            if (prev < date) {
                date = StringUtils.getPreviousMonth(date)
                presenter?.loadData(date, pageNo)
                return false
            } else {

                if (mAdapter.isPaymentsEmpty()) {
                    mAdapter.setPayments(ArrayList())
                } else {
                    if (prev == date) {
                        if (result.paymentList.size == 0) {
                            hasMore = false
                        }
                    }
                }
            }
        }

        return true
    }


    /**
     * Same paging rules for subscriptions. Here the page list goes to the adapter as is instead of
     * being copied with toMutableList, and the result is not logged.
     */
    override fun checkSubscription(result: SubscriptionVO): Boolean {
        if (result.totalRows > 0) {
            if (isLoadingMore) {
                mAdapter.addSubscriptions(result.list)
            } else {
                mAdapter.setSubscriptions(result.list)
            }
            if (result.list.size == 20) {
                pageNo++
            } else {
                val curMonth = StringUtils.currentMonth()
                val prev = StringUtils.shiftMonth(curMonth, dayStep)
                if (prev < date) {
                    pageNo = 1
                    date = StringUtils.getPreviousMonth(date)
                } else {
                    hasMore = false
                    return true
                }
            }


            frameCallback = LoadMoreFrameCallback()
            Choreographer.getInstance().postFrameCallbackDelayed(frameCallback, 300)
        } else {

            val curMonth = StringUtils.currentMonth()
            val prev = StringUtils.shiftMonth(curMonth, dayStep)
            if (prev < date) {
                date = StringUtils.getPreviousMonth(date)
                presenter?.loadData(date, pageNo)
                return false
            } else {
                if (mAdapter.isSubscriptionsEmpty()) {
                    mAdapter.setSubscriptions(ArrayList())
                } else {
                    if (prev == date) {
                        if (result.list.size == 0) {
                            hasMore = false
                        }
                    }
                }
            }
        }

        return true
    }

    /**
     * Besides the base behaviour, this stops the pull-to-refresh spinner and clears isLoadingMore,
     * which lets the next scroll or frame check request a page.
     */
    override fun showLoading3() {
        super.showLoading3()
        if (findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).isRefreshing) {
            findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        }
        isLoadingMore = false
    }

    /**
     * Only a ProfileStatusException gets extra handling: its profile status is kept, and the
     * action chosen in the profile dialog is stored for onResume.
     */
    override fun onErrorMessage(t: Throwable, code: Int, msg: String) {
        super.onErrorMessage(t, code, msg)
        Logger.e(t)
        if (t is ProfileStatusException) {
            profileStatus = t.result.profileStatus
            NewMsgDialogs.showProfileCheckDialogWithResult(t.result.profileStatus, t.result.needSetPhone, this) { action -> pendingAction = action }
        }
    }

    override fun showPageIndex(index: Int) {
        // Removes the SMS row at index from the adapter.
        mAdapter.removeSms(index)
    }

    override fun showPageCount(position: Int) {
        // Removes the call row at position from the adapter.
        mAdapter.removeCall(position)
    }

    override fun onResume() {
        super.onResume()
        // Action 1 may open the profile screen and then becomes 2, so the following resume clears
        // it to -1. Actions 2 to 4 are cleared at once, and -1 or any other value does nothing.
        when (pendingAction) {
            1 -> {
                // The profile screen is skipped when the user is registered or the reported
                // profileStatus is 1.
                if (!PingMeApplication.mApp.userSessionManager.isRegistered() && profileStatus != 1) {
                    UpdateYourProfileActivity.start(this)
                }
                pendingAction = 2
            }

            2, 3, 4 -> {
                pendingAction = -1
            }
        }
    }

    /**
     * Restarts paging from the first page so the shown rows are replaced by fresh data.
     */
    override fun onResumeRefresh() {
        super.onResumeRefresh()
        hideLoading()
        LogUtils.t("onRevive mDate $date, mPageNo $pageNo")
        reloadFirstPage()
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        // Pull-to-refresh restarts from the first page of the current month.
        findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            reloadFirstPage()
        }
        findViewById<MyRecyclerView>(R.id.recyclerView)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int, dy: Int
                ) {
                    super.onScrolled(recyclerView, dx, dy)
                    LogUtils.t("onScrolled dx $dx dy $dy")
                    // Only downward scrolls can load more. Example: with 40 items and last visible
                    // position 36, 40 - 36 = 4 < 5, so the next page is requested if nothing is in
                    // flight and hasMore holds. isLoadingMore is set first so that further scroll
                    // events are ignored.
                    if (dy > 0) {
                        if (mAdapter.itemCount - mLayoutManager.findLastVisibleItemPosition() < 5 && !isLoadingMore && hasMore
                        ) {
                            isLoadingMore = true
                            LogUtils.t("onScrolled mDate $date mPageNo $pageNo")
                            presenter?.loadData(date, pageNo)
                        }
                    }
                }
            })
    }

    override fun initViews() {
        super.initViews()
        findViewById<SuperTextView>(R.id.title_text).visibility = View.VISIBLE
        // mAdapter and mLayoutManager are lateinit and are set only here; reading either one
        // earlier throws.
        mAdapter = MultiTypeRecordAdapter(this)
        mLayoutManager = WrapContentLinearLayoutManager(this@CheckHistoryListActivity)
        findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = mLayoutManager
        findViewById<MyRecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<MyRecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Each type sets its own titles. Payments get no item listener, and subscriptions clear
        // the title bar text.
        when (type) {
            Type.Call -> {
                findViewById<SuperTextView>(R.id.title_text).text =
                    ResourceHelper.getString2(2131689533)
                getTitleBar()?.text = ResourceHelper.getString2(2131690506)
                mAdapter.setCallListener(object : ItemListEditor<Call> {
                    override fun insertItem(position: Int, vo: Call) {
                        // The cast holds because createPresenter makes a
                        // CheckCallHistoryListPresenter for Type.Call.
                        val callPresenter = presenter as CheckCallHistoryListPresenter
                        // Incoming calls use srcNum and any other direction uses destNum. The
                        // number is normalized before it goes to the presenter.
                        val phone = if (vo.direction == "in") vo.srcNum else vo.destNum
                        LogUtils.t("vo $vo")
                        val phoneNumber = PhoneUtils.normalizePhoneNumber(phone)
                        LogUtils.t("phoneNumber $phoneNumber")
                        callPresenter.callPhone(phoneNumber)
                    }

                    override fun removeItem(position: Int, vo: Call) {
                        (presenter as CheckCallHistoryListPresenter).deleteCall(position, vo)
                    }

                    // Same number choice and normalization as insertItem, but the number is passed
                    // to callBack instead of callPhone.
                    override fun setItem(position: Int, vo: Call) {
                        val callPresenter = presenter as CheckCallHistoryListPresenter
                        val phone = if (vo.direction == "in") vo.srcNum else vo.destNum
                        LogUtils.t("vo $vo")
                        val phoneNumber = PhoneUtils.normalizePhoneNumber(phone)
                        LogUtils.t("phoneNumber $phoneNumber")
                        callPresenter.callBack(phoneNumber)
                    }
                })
            }

            Type.Payment -> {
                findViewById<SuperTextView>(R.id.title_text).text =
                    ResourceHelper.getString2(2131689866)
                getTitleBar()?.text = ResourceHelper.getString2(2131690506)
            }

            Type.Subscription -> {
                findViewById<SuperTextView>(R.id.title_text).text =
                    ResourceHelper.getString2(2131690015)
                getTitleBar()?.text = ""
                mAdapter.setReSubListener(object : ResultCallback<Subscription> {
                    override fun onResult(m: Subscription) {
                        // Unlike the call and SMS listeners, this one checks the presenter type
                        // before casting, and it calls hideLoading before reSubscribe.
                        if (presenter is SubscriptionHistoryListPresenter) {
                            hideLoading()
                            (presenter as SubscriptionHistoryListPresenter).reSubscribe(m)
                        }
                    }
                })
            }

            Type.Sms -> {
                findViewById<SuperTextView>(R.id.title_text).text =
                    ResourceHelper.getString2(2131689935)
                getTitleBar()?.text = ResourceHelper.getString2(2131690506)
                mAdapter.setSmsListener(object : ItemListEditor<SmsVO> {
                    override fun insertItem(position: Int, vo: SmsVO) {
                        val smsPresenter = presenter as SmsHistoryListPresenter
                        // SMS rows use from for incoming and to otherwise, and unlike calls the
                        // number is not normalized.
                        val phone = if (vo.direction == "in") vo.from else vo.to
                        LogUtils.t("phoneNumber $phone")
                        smsPresenter.openChat(
                            phone
                        )
                    }

                    override fun removeItem(position: Int, vo: SmsVO) {
                        (presenter as SmsHistoryListPresenter).deleteSms(
                            position,
                            vo
                        )
                    }

                    // Same number choice as insertItem, but the number is sent to sendSms instead
                    // of openChat.
                    override fun setItem(position: Int, vo: SmsVO) {
                        val smsPresenter = presenter as SmsHistoryListPresenter
                        val phone = if (vo.direction == "in") vo.from else vo.to
                        LogUtils.t("phoneNumber $phone")
                        smsPresenter.sendSms(phone)
                    }
                })
            }
        }

    }

    // Requests the next page when the last item is fully shown and the list starts at the top,
    // i.e. the loaded rows do not fill the screen yet.
    inner class LoadMoreFrameCallback : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            val lastPosition = mLayoutManager.findLastCompletelyVisibleItemPosition()
            if ((lastPosition == mAdapter.itemCount - 1)
                && (mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0)
            ) {
                // isLoadingMore is set first so the result is appended and a scroll event does not
                // send a duplicate request.
                isLoadingMore = true
                LogUtils.t("doFrame mDate $date, mPageNo $pageNo")
                presenter?.loadData(date, pageNo)
            }
            // Cleared once this callback has run, unless a newer one has been stored since.
            if (frameCallback === this) frameCallback = null
        }
    }

    override fun onDestroy() {
        // Cancels a check still waiting on the Choreographer so it cannot call loadData after the
        // activity is destroyed.
        if (frameCallback != null) {
            Choreographer.getInstance().removeFrameCallback(frameCallback)
            frameCallback = null
        }
        super.onDestroy()
    }

    companion object {

        /**
         * Starts the list for subType with request code 254 and no step, so createPresenter uses
         * the default of 3.
         */
        fun launch(context: Activity, subType: Type) {
            val intent =
                Intent(context, CheckHistoryListActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("-history_type-", subType)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, 254)
        }

        /**
         * Same as launch, but also passes step, which createPresenter stores as dayStep.
         */
        fun launchWithStep(context: Activity, subType: Type, step: Int) {
            val intent =
                Intent(context, CheckHistoryListActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("-history_type-", subType)
            bundle.putInt("-history_step-", step)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, 254)
        }
    }
}
