/*
 * Lists subscription records page by page, walking back one month at a time from the current
 * month. Every load calls the presenter's loadData with the shared mDate and mPageNo;
 * checkSubscription takes a SubscriptionVO, appends or replaces rows depending on mLoadingData and
 * advances the page or month, while showLoading3 clears mLoadingData again. Loads start from
 * pull-to-refresh, scrolling near the end, resume, and a frame callback that keeps loading while
 * the list does not fill the screen. mHasMore turns false once the limit month is used up.
 */
package com.mirelor.ui.fragment

import android.view.Choreographer
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.been.SubscribeVO
import com.mirelor.been.Subscription
import com.mirelor.been.SubscriptionVO
import com.mirelor.mvpframework.presenter.SubscriptionDataPresenter
import com.mirelor.ui.adapter.MultiTypeRecordAdapter
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.NewMsgDialogs
import com.mirelor.widget.MyRecyclerView
import com.mirelor.widget.MySwipeRefreshLayout
import com.mirelor.widget.ResultCallback
import com.mirelor.widget.WrapContentLinearLayoutManager
import app.dialog.MessageDialogBuilder
import logging.Logger
import app.view.SubscriptionView
import app.exception.SubscribeException as ProfileCheckException
import recyclerbase.BaseMvpFragment
import java.text.ParseException

class SubscriptionFragment : BaseMvpFragment<SubscriptionDataPresenter>(), SubscriptionView {

    private lateinit var mAdapter: MultiTypeRecordAdapter
    private lateinit var mLayoutManager: WrapContentLinearLayoutManager
    /**
     * True while a load is pending; checkSubscription also reads it to append rather than replace
     * rows.
     */
    private var mLoadingData: Boolean = false
    /**
     * The BottomLoadCallback last posted, kept so onDestroy can remove it.
     */
    private var frameCallback: Choreographer.FrameCallback? = null

    /**
     * Month of the next load, moved back by checkSubscription and reset by refreshData.
     */
    private var mDate: String = FormatUtils.currentMonth()
    private var mPageNo: Int = 1
    private var mHasMore = true
    private val maxDaysBack = 5

    override fun getLayoutId(): Int = 2131492995

    override fun initViews() {
        mAdapter = MultiTypeRecordAdapter(getHostActivity())
        mLayoutManager = WrapContentLinearLayoutManager(getHostActivity())
        val rvSubscriptions = requireView().findViewById<MyRecyclerView>(R.id.recyclerView)
        rvSubscriptions.layoutManager = mLayoutManager
        rvSubscriptions.setHasFixedSize(true)
        rvSubscriptions.adapter = mAdapter
        mAdapter.setReSubListener(object : ResultCallback<Subscription> {
            override fun onResult(result: Subscription) {
                getPresenter()?.reSubscribe(result)
            }
        })

        requireView().findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { refreshData() }

        rvSubscriptions.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                LogUtils.t("onScrolled dx $dx dy $dy")
                // Only scrolling down can trigger a load. mLoadingData blocks a second request
                // until showLoading3 clears it, and mHasMore stops paging once the oldest month
                // is exhausted.
                if (dy > 0) {
                    // Example: 30 items with position 26 last visible leaves 4, which is below 5
                    // and starts a load.
                    val lastRemainCount = mAdapter.itemCount - mLayoutManager.findLastVisibleItemPosition()
                    if (lastRemainCount < 5 && !mLoadingData && mHasMore) {
                        mLoadingData = true
                        LogUtils.t("onScrolled mDate $mDate mPageNo $mPageNo")
                        getPresenter()?.loadData(mDate, mPageNo)
                    }
                }
            }
        })
    }

    /**
     * Resumes at the current mDate and mPageNo rather than restarting from the current month.
     * Rows already shown are kept and the result is appended to them, so nothing is loaded again
     * once the last page is shown.
     */
    override fun onResumeRefresh() {
        super.onResumeRefresh()
        if (!mAdapter.isSubscriptionsEmpty() && !mHasMore) return
        showLoading()
        // With no rows yet this is false, so checkSubscription sets the list instead of adding to
        // it.
        mLoadingData = !mAdapter.isSubscriptionsEmpty()
        LogUtils.t("onRevive mDate $mDate, mPageNo $mPageNo")
        getPresenter()?.loadData(mDate, mPageNo)
    }

    override fun onError(throwable: Throwable, code: Int, message: String) {
        super.onError(throwable, code, message)
        Logger.e(throwable)
        // Only this exception type opens the profile dialog, passing the profile status and phone
        // flag from its result.
        if (throwable is ProfileCheckException) {
            NewMsgDialogs.showProfileCheckDialog(throwable.result.profileStatus, throwable.result.needSetPhone, getHostActivity()) { }
        }
    }

    override fun createPresenter(): SubscriptionDataPresenter {
        val presenter = SubscriptionDataPresenter(getHostActivity())
        presenter.attachView(this)
        return presenter
    }

    /**
     * Returns true when the page was handled, and false when an empty month was skipped and the
     * previous month already requested. Example with rows: 20 rows keep mDate and raise mPageNo
     * from 1 to 2; 12 rows end the month, so unless the limit is reached mDate moves one month
     * back and mPageNo returns to 1.
     */
    @Throws(ParseException::class)
    override fun checkSubscription(result: SubscriptionVO): Boolean {
        LogUtils.w(result)
        val totalRows = result.totalRows
        if (totalRows > 0) {
            if (mLoadingData) {
                mAdapter.addSubscriptions(result.list)
            } else {
                mAdapter.setSubscriptions(result.list)
            }

            if (result.list.size == 20) {
                mPageNo++
            } else {
                // The limit is the current month shifted by maxDaysBack, compared with mDate as
                // strings; when it sorts at or after mDate, paging stops and no frame callback is
                // posted.
                val currentWindow = FormatUtils.shiftMonth(FormatUtils.currentMonth(), maxDaysBack)
                if (currentWindow.compareTo(mDate) >= 0) {
                    mHasMore = false
                    return true
                }

                mPageNo = 1
                mDate = FormatUtils.getPreviousMonth(mDate)
            }

            // After 300 ms the callback checks whether the rows fill the screen and, if not, loads
            // the next page.
            val callback = BottomLoadCallback()
            frameCallback = callback
            Choreographer.getInstance().postFrameCallbackDelayed(callback, 300)
            return true
        }

        // No rows: while the limit still sorts before mDate, step one month back and load at once,
        // keeping mPageNo as it is.
        val currentWindow = FormatUtils.shiftMonth(FormatUtils.currentMonth(), maxDaysBack)
        if (currentWindow.compareTo(mDate) < 0) {
            mDate = FormatUtils.getPreviousMonth(mDate)
            getPresenter()?.loadData(mDate, mPageNo)
            return false
        }

        // An empty adapter still gets an empty list set; a filled one stops paging only when mDate
        // equals the limit and this page was empty.
        if (mAdapter.isSubscriptionsEmpty()) {
            mAdapter.setSubscriptions(ArrayList())
        } else {
            if (currentWindow == mDate && result.list.size == 0) {
                mHasMore = false
            }
        }
        return true

    }

    override fun showLoading3() {
        super.showLoading3()
        val refreshLayout = requireView().findViewById<MySwipeRefreshLayout>(R.id.refreshLayout)
        if (refreshLayout.isRefreshing) {
            refreshLayout.setRefreshing(false)
        }
        // Ends the pull-to-refresh spinner and lets scrolling start loads again.
        mLoadingData = false
    }

    override fun showSubscribe(result: SubscribeVO) {
        MessageDialogBuilder(getHostActivity())
            .setMessage(result.subHint)
            .setPositiveButton(2131690341)
            .create()
            .show()
        refreshData()
    }

    /**
     * Restarts at the current month, page 1; mLoadingData false makes the first result replace the
     * rows.
     */
    private fun refreshData() {
        mDate = FormatUtils.currentMonth()
        mPageNo = 1
        mHasMore = true
        mLoadingData = false
        LogUtils.t("refresh mDate $mDate mPageNo $mPageNo")
        getPresenter()?.loadData(mDate, mPageNo)
    }

    override fun onDestroy() {
        // Removes a callback still waiting so it cannot start a load after destruction.
        val callback = frameCallback
        if (callback != null) {
            Choreographer.getInstance().removeFrameCallback(callback)
            frameCallback = null
        }
        super.onDestroy()
    }

    // Loads the next page when the last item is fully shown and the list does not fill the screen.
    inner class BottomLoadCallback : Choreographer.FrameCallback {

        override fun doFrame(frameTimeNanos: Long) {
            // The last and the first item both fully visible means the whole list is on screen.
            // Example: 8 items with positions 0 and 7 fully visible loads the same mDate and
            // mPageNo.
            val lastChildAdapterPos = mLayoutManager.findLastCompletelyVisibleItemPosition()
            if (lastChildAdapterPos == mAdapter.itemCount - 1) {
                val listBottom = mLayoutManager.findFirstCompletelyVisibleItemPosition()
                if (listBottom == 0) {
                    mLoadingData = true
                    LogUtils.t("doFrame mDate $mDate, mPageNo $mPageNo")
                    getPresenter()?.loadData(mDate, mPageNo)
                }
            }

            // Clears the field only if checkSubscription has not posted a newer callback since.
            if (frameCallback === this) frameCallback = null
        }
    }
}
