/*
 * Shows verification records in a list that the presenter fills page by page, one month at a time,
 * starting from FormatUtils.currentMonth(). Resuming, pull-to-refresh, scrolling near the end and
 * a delayed frame check all call presenter.loadVerificationData with the shared currentYm and
 * nextPage. The presenter hands each page back through checkPhone. checkPhone appends or replaces
 * rows depending on isLoading, then either moves nextPage forward or steps currentYm back a month,
 * until it reaches the bound from shiftMonth(currentMonth(), monthLimit), where hasMore turns
 * false. reloadData resets all paging state, and onDestroy removes any pending frame callback.
 */
package com.mirelor.ui.fragment

import android.view.Choreographer
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.been.SubscribeVO
import com.mirelor.been.VerificationPhone
import com.mirelor.been.VerificationPhoneVO
import com.mirelor.mvpframework.presenter.VerificationHistoryPresenter
import com.mirelor.ui.adapter.MultiTypeRecordAdapter
import com.mirelor.utils.FormatUtils
import com.mirelor.widget.ResultCallback
import com.mirelor.widget.WrapContentLinearLayoutManager
import app.view.PhoneNumberView
import app.dialog.MessageDialogBuilder
import kotlinx.android.synthetic.main.fragment_verification_phone.*
import recyclerbase.BaseMvpFragment
import com.mirelor.utils.FormatUtils as StringUtils
import java.text.ParseException

class VerificationPhoneFragment : BaseMvpFragment<VerificationHistoryPresenter>(),
    PhoneNumberView {

    private lateinit var mAdapter: MultiTypeRecordAdapter
    lateinit var mLayoutManager: WrapContentLinearLayoutManager
    /**
     * Month being paged. It is compared with < and == against the shiftMonth bound, and is only
     * replaced through currentMonth() or getPreviousMonth().
     */
    var currentYm = FormatUtils.currentMonth()
    /**
     * Paging token taken from the last result for currentYm. An empty value asks for the first
     * page of that month.
     */
    var nextPage = ""
    /**
     * Set before each paging load and cleared in hideLoading. While it is set, checkPhone
     * appends results; otherwise it replaces the list.
     */
    var isLoading = false
    /**
     * Cleared once the month bound is reached, and set again by reloadData. The scroll listener
     * only loads while it is true.
     */
    var hasMore = true
    /**
     * Most recently posted PageFrameCallback, kept so onDestroy can remove it.
     */
    private var frameCallback: PageFrameCallback? = null
    /**
     * Passed to shiftMonth to form the bound past which checkPhone stops stepping currentYm back.
     */
    private val monthLimit = 11

    override fun getLayoutId(): Int {
        return R.layout.fragment_verification_phone
    }

    override fun setListeners() {
        refreshLayout.setOnRefreshListener {
            reloadData()
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                LogUtils.t("onScrolled dx $dx dy $dy")
                if (dy > 0) {
                    val totalItemCount: Int = mAdapter.itemCount
                    val lastVisibleItem = mLayoutManager.findLastVisibleItemPosition()
                    // Loads when fewer than five rows remain past the last visible one. With 20
                    // items, a last visible position of 16 gives 4 and loads; 15 gives 5 and does
                    // not. isLoading blocks repeat requests until hideLoading clears it.
                    if (totalItemCount - lastVisibleItem < 5 && !isLoading && hasMore) {
                        isLoading = true
                        LogUtils.t("onScrolled ym $currentYm nextPage $nextPage")
                        presenter?.loadVerificationData(currentYm, nextPage)
                    }
                }
            }
        })
    }

    override fun initViews() {
        super.initViews()
        mAdapter = MultiTypeRecordAdapter(mActivity)
        mLayoutManager = WrapContentLinearLayoutManager(mActivity)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = mAdapter
        mAdapter.setReVerificationListener(object : ResultCallback<VerificationPhone> {
            override fun onResult(vo: VerificationPhone) {
                presenter?.reSubscribeVerificationCode(vo)
            }
        })
    }

    override fun onResumeRefresh() {
        super.onResumeRefresh()
        // hideLoading clears isLoading and the next line sets it again, so the rows from the
        // resumed load are appended to the current list.
        hideLoading()
        isLoading = true
        LogUtils.t("onRevive ym $currentYm nextPage $nextPage")
        presenter?.loadVerificationData(currentYm, nextPage)
    }

    override fun createPresenter(): VerificationHistoryPresenter {
        val vhp = VerificationHistoryPresenter(mActivity)
        vhp.attachView(this)
        return vhp
    }

    @Throws(ParseException::class)
    override fun checkPhone(result: VerificationPhoneVO): Boolean {
        LogUtils.w(result)
        if (result.list.size > 0) {
            if (isLoading) {
                mAdapter.addVerificationPhones(result.list)
            } else {
                mAdapter.setVerificationPhones(result.list)
            }
            // A next-page token keeps the same month. Without one, the month steps back only if
            // the bound allows it.
            if (StringUtils.isNotEmpty(result.nextPage)) {
                nextPage = result.nextPage
            } else {
                if (FormatUtils.shiftMonth(FormatUtils.currentMonth(), monthLimit) < currentYm) {
                    currentYm = FormatUtils.getPreviousMonth(currentYm)
                    nextPage = ""
                } else {
                    // Returns before posting the frame check, so no further load starts from here.
                    hasMore = false
                    return true
                }
            }
            // About 300 ms after the rows are added, checks whether the whole list still fits on
            // screen. If it does, the next page is loaded, because no scroll would trigger it.
            frameCallback = PageFrameCallback()
            Choreographer.getInstance()
                .postFrameCallbackDelayed(frameCallback, 300)
        } else {
            // An empty page steps back a month and loads again at once. This is the only path that
            // returns false.
            if (FormatUtils.shiftMonth(FormatUtils.currentMonth(), monthLimit) < currentYm) {
                currentYm = FormatUtils.getPreviousMonth(currentYm)
                nextPage = ""
                LogUtils.t("ym $currentYm, nextPage $nextPage")
                presenter?.loadVerificationData(currentYm, nextPage)
                return false
            } else {
                // At the bound, an empty adapter is given an empty list. Otherwise, hasMore is
                // cleared when the month equals the bound.
                if (mAdapter.isVerificationPhonesEmpty()) {
                    mAdapter.setVerificationPhones(ArrayList())
                } else if (FormatUtils.shiftMonth(FormatUtils.currentMonth(), monthLimit) == currentYm && result.list.size == 0) {
                    hasMore = false
                }
                return true
            }
        }
        return true
    }

    private fun reloadData() {
        currentYm = FormatUtils.currentMonth()
        nextPage = ""
        hasMore = true
        // Clearing isLoading makes checkPhone replace the list with the first page.
        isLoading = false
        LogUtils.t("refresh ym $currentYm nextPage ")
        presenter?.loadVerificationData(currentYm, nextPage)
    }

    override fun hideLoading() {
        super.hideLoading()
        if (refreshLayout.isRefreshing) {
            refreshLayout.setRefreshing(false)
        }
        isLoading = false
    }

    override fun onDestroy() {
        // Removes a pending callback so its doFrame cannot start a load after the fragment is
        // destroyed.
        if (frameCallback != null) {
            Choreographer.getInstance().removeFrameCallback(frameCallback)
            frameCallback = null
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showSubscribe(result: SubscribeVO) {
        MessageDialogBuilder(mActivity)
            .setMessage(result.subHint)
            .setPositiveButton(R.string.btn_i14)
            .create()
            .show()
        // Reloads from the current month once the dialog is shown.
        reloadData()
    }

    // Loads the next page when the whole list fits on screen
    inner class PageFrameCallback() : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            val lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition()
            // With an empty adapter, size is -1 and both completely-visible positions are
            // RecyclerView.NO_POSITION (-1). The last test then matches but the first-is-0 test
            // fails, so nothing loads.
            val size = mAdapter.itemCount - 1
            // Loads only when the last completely visible item is the adapter's last index and the first completely visible is 0.
            if (lastVisibleItem == size && mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                // Setting this makes checkPhone append the page.
                isLoading = true
                LogUtils.t("doFrame ym $currentYm nextPage $nextPage")
                presenter?.loadVerificationData(currentYm, nextPage)
            }
            // Cleared once this callback has run, unless a newer one has been stored since.
            if (frameCallback === this) {
                frameCallback = null
            }
        }
    }
}
