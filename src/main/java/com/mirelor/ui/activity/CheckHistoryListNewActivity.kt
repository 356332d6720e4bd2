/*
 * Shows verification records in a list that is paged month by month, starting at the current month
 * and stepping back to a bound month. Pull to refresh and onResumeRefresh reset paging to the
 * current month's first page. Two things ask the presenter for the next page: scrolling near the
 * end of the list, and a delayed frame check when the list does not fill the screen. Results go to
 * checkPhone, which fills the adapter, moves nextPage or yearMonth on, and clears hasMore at the
 * bound. isLoading is shared by every trigger, by checkPhone and by showLoading3.
 */
package com.mirelor.ui.activity

import android.view.Choreographer
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.SubscribeVO
import com.mirelor.been.VerificationPhone
import com.mirelor.been.VerificationPhoneVO
import com.mirelor.mvpframework.presenter.BaseVerificationPhonePresenter as BasePresenter
import com.mirelor.mvpframework.presenter.VerificationPhonePresenter as VerificationHistoryListPresenter
import com.mirelor.ui.adapter.MultiTypeRecordAdapter
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.MyRecyclerView
import com.mirelor.widget.MySwipeRefreshLayout
import com.mirelor.widget.ResultCallback
import com.mirelor.widget.WrapContentLinearLayoutManager
import app.view.PhoneVerificationView
import app.dialog.MessageDialogBuilder
import com.mirelor.utils.FormatUtils as StringUtils2
import java.text.ParseException

class CheckHistoryListNewActivity : BaseMvpActivity<BasePresenter>(), PhoneVerificationView {

    enum class Type {
        Verification,
    }

    companion object

    private lateinit var mAdapter: MultiTypeRecordAdapter
    lateinit var mLayoutManager: WrapContentLinearLayoutManager
    private var historyType = Type.Verification

    /**
     * Month being paged. Only getPreviousMonth moves it backward, and only loadFirstPage resets it
     * to the current month.
     */
    var yearMonth = FormatUtils.currentMonth()
        private set
    /** 下一页标记，空串表示从当月首页加载 */
    var nextPage = ""
        private set
    /**
     * Once false, scrolling no longer requests pages until loadFirstPage sets it back to true.
     */
    var hasMore = true
        private set
    /**
     * Set before a follow-up request. checkPhone appends the results while it is true and replaces
     * the list while it is false.
     */
    var isLoading = false
    /**
     * Passed to shiftMonth with the current month to get the bound month that yearMonth is
     * compared against in checkPhone.
     */
    private val maxMonthsBack = 5

    /**
     * The pending delayed frame check, kept so onDestroy can remove it.
     */
    private var frameCallback: MonthPageFrameCallback? = null

    override fun getLayoutId(): Int = 2131492898

    override fun requiresBundle(): Boolean = true

    override fun bindClickListeners() {
        super.bindClickListeners()
        findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { loadFirstPage() }
        findViewById<MyRecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                LogUtils.t("onScrolled dx $dx dy $dy")

                // A load starts on a downward scroll when fewer than 5 items lie past the last
                // visible one. For example, with 20 items and position 16 last visible, 20 - 16 =
                // 4, which is below 5, so a load starts.
                if (dy > 0) {
                    val totalItemCount = mAdapter.itemCount
                    val lastVisibleItem: Int = mLayoutManager.findLastVisibleItemPosition()
                    if (totalItemCount - lastVisibleItem < 5 && !isLoading && hasMore) {
                        // This is set before the request, so the onScrolled events that follow do
                        // not send duplicate requests, and the result is appended.
                        isLoading = true
                        LogUtils.t("onScrolled ym $yearMonth nextPage $nextPage")
                        presenter?.loadHistory(yearMonth, nextPage)
                    }
                }
            }
        })
    }

    override fun initViews() {
        super.initViews()
        findViewById<SuperTextView>(R.id.title_text).visibility = View.VISIBLE

        mAdapter = MultiTypeRecordAdapter(this)
        mLayoutManager = WrapContentLinearLayoutManager(this)
        val recyclerView = findViewById<MyRecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = mAdapter

        when (historyType) {
            Type.Verification -> {
                findViewById<SuperTextView>(R.id.title_text).text = ResourceHelper.getString(2131690092)
                getTitleBar()?.text = ""
                // The resend only happens when the presenter is the verification presenter. The
                // loading indicator is hidden first.
                mAdapter.setReVerificationListener(object : ResultCallback<VerificationPhone> {
                    override fun onResult(vo: VerificationPhone) {
                        val currentPresenter = presenter
                        if (currentPresenter is VerificationHistoryListPresenter) {
                            hideLoading()
                            currentPresenter.resendVerificationPhone(vo)
                        }
                    }
                })
            }
        }
    }

    override fun createPresenter(): BasePresenter {
        var type = getBundleArgs().getSerializable("-history_type-") as Type
        // initViews reads historyType in its when to set the title and listeners.
        historyType = type
        return when (type) {
            Type.Verification -> {
                val result = VerificationHistoryListPresenter(this)
                result.attachView(this)
                result
            }
        }
    }

    /**
     * Resets all paging state. Because isLoading becomes false, the next result replaces the
     * adapter's list instead of being appended.
     */
    private fun loadFirstPage() {
        yearMonth = FormatUtils.currentMonth()
        nextPage = ""
        hasMore = true
        isLoading = false
        LogUtils.t("load ym $yearMonth nextPage ")

        presenter?.loadHistory(yearMonth, nextPage)
    }

    @Throws(ParseException::class)
    override fun checkPhone(result: VerificationPhoneVO): Boolean {
        LogUtils.w(result)
        // A non-empty page is added to the adapter. An empty page either steps back one month or
        // ends paging.
        var load = result.list.size
        if (load > 0) {
            if (isLoading) {
                mAdapter.addVerificationPhones(result.list)
            } else {
                mAdapter.setVerificationPhones(result.list)
            }

            // When a next page is given, paging stays in the same month. Otherwise, at or before
            // the bound month, hasMore is cleared and no frame check is scheduled. Before the
            // bound is reached, yearMonth moves back a month and nextPage becomes empty.
            nextPage = if (StringUtils2.isNotEmpty(result.nextPage)) {
                result.nextPage
            } else {
                if (FormatUtils.shiftMonth(FormatUtils.currentMonth(), maxMonthsBack).compareTo(yearMonth) >= 0) {
                    hasMore = false
                    return true
                } else {
                    yearMonth = FormatUtils.getPreviousMonth(yearMonth)
                    ""
                }
            }

            // After about 300 ms, this checks whether the whole list is visible. If it is, the
            // user cannot scroll, so the callback loads more by itself.
            frameCallback = MonthPageFrameCallback().also {
                Choreographer.getInstance().postFrameCallbackDelayed(it, 300)
            }
            return true
        } else {
            // With an empty page above the bound, the previous month is requested at once and
            // false is returned.
            if (FormatUtils.shiftMonth(FormatUtils.currentMonth(), maxMonthsBack).compareTo(yearMonth) < 0) {
                yearMonth = FormatUtils.getPreviousMonth(yearMonth)
                nextPage = ""
                LogUtils.t("ym $yearMonth, nextPage $nextPage")

                presenter?.loadHistory(yearMonth, nextPage)
                return false
            } else {
                // At the bound with nothing loaded, an empty list is set. If the bound month
                // itself came back empty, paging ends.
                if (mAdapter.isVerificationPhonesEmpty()) {
                    mAdapter.setVerificationPhones(ArrayList())
                } else if (FormatUtils.shiftMonth(FormatUtils.currentMonth(), maxMonthsBack) == yearMonth && result.list.size == 0) {
                    hasMore = false
                }
                return true
            }
        }
    }

    inner class MonthPageFrameCallback : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            val lastItemCompletelyVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition()
            // The first and the last item are both fully visible, so the list is shorter than the
            // screen.
            if (lastItemCompletelyVisibleItemPosition == mAdapter.itemCount - 1 && mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                isLoading = true
                LogUtils.t("doFrame ym $yearMonth nextPage $nextPage")

                presenter?.loadHistory(yearMonth, nextPage)
            }
            // The field is cleared only if it still points to this callback, so a newer scheduled
            // check stays tracked.
            if (frameCallback === this) frameCallback = null
        }
    }

    override fun onDestroy() {
        // Removing the pending check stops it from reading the layout manager or requesting pages
        // after the activity is destroyed.
        frameCallback?.let {
            Choreographer.getInstance().removeFrameCallback(it)
            frameCallback = null
        }
        super.onDestroy()
    }

    override fun onResumeRefresh() {
        super.onResumeRefresh()
        hideLoading()
        LogUtils.t("onRevive ym $yearMonth nextPage $nextPage")

        loadFirstPage()
    }

    override fun showLoading3() {
        super.showLoading3()
        val refreshLayout = findViewById<MySwipeRefreshLayout>(R.id.refreshLayout)
        // Stops the pull-to-refresh spinner once loading ends.
        if (refreshLayout.isRefreshing) {
            refreshLayout.setRefreshing(false)
        }

        // Lets later scrolls or frame checks request again. Any result that arrives next replaces
        // the list rather than appending.
        isLoading = false
    }

    /** 弹出订阅提示后重新加载列表 */
    override fun showSubscribe(result: SubscribeVO) {
        MessageDialogBuilder(this)
                .setMessage(result.subHint)
                .setPositiveButton(2131690341)
                .create()
                .show()
        // show() does not wait for the dialog, so the reload starts while the message is still on
        // screen.
        loadFirstPage()
    }
}
