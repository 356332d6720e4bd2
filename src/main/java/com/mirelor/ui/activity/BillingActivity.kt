/*
 * Shows one month's bill entries in a paged list. A picked date, a pull to refresh, a scroll near
 * the end, a short list or a resume each asks the presenter for a page with loadBillList(date,
 * nextPage), and showBillList takes the result back. Paging state lives in three shared fields:
 * nextPage holds the cursor from the last result (empty for the first page), hasMore stops further
 * requests, and isLoadingMore decides whether a result is appended or replaces the list. The
 * adapter is wrapped by a header wrapper, so RecyclerView positions and counts include one header
 * row. When the last page is reached and scrolled to its end, a bottom bar slides up from below.
 */
package com.mirelor.ui.activity

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.BillVO
import com.mirelor.been.ListVO
import com.mirelor.mvpframework.presenter.BillListPresenter
import com.mirelor.ui.adapter.BillAdapter
import com.mirelor.utils.DividerDecoration
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.DatePickerPopup
import com.mirelor.widget.MyRecyclerView
import com.mirelor.widget.MySwipeRefreshLayout
import com.mirelor.widget.MyTextView
import com.mirelor.widget.PopupManager
import com.mirelor.widget.WrapContentLinearLayoutManager
import core.BillListView as BillingView
import com.mirelor.been.BillListVO
import app.bill.item.CallBillBinder
import app.bill.item.DaysBillItem
import app.bill.item.PhoneNumberBillItem
import app.bill.item.PurchaseBillBinder
import app.bill.item.SpecialBillBinder
import app.bill.item.TimeBillBinder
import app.bill.item.TransferBillItem
import app.bill.item.TransferInBillBinder
import app.bill.item.TransferOutBillBinder
import wrapper.HeaderFooterWrapper
import com.mirelor.utils.FormatUtils as StringUtils2

/**
 * Acts as the presenter's view: it sends page requests and renders each returned page into the
 * wrapped bill adapter.
 */
@SuppressLint("SetTextI18n")
class BillingActivity : BaseMvpActivity<BillListPresenter>(), BillingView {

    /**
     * True while a next-page request is pending. The scroll and frame checks set it; showLoading3
     * and a date pick clear it. showBillList reads it to append rather than replace.
     */
    var isLoadingMore: Boolean = false
    /**
     * Built once from the bar's height on first use and reused after that, so it always animates
     * translationY from that first height down to 0.
     */
    private var bottomBarAnimator: ObjectAnimator? = null

    /**
     * Assigned in bindClickListeners. Any read before that throws, because the property is
     * lateinit.
     */
    private lateinit var mHeaderAndFooterWrapper: HeaderFooterWrapper<Any>

    /**
     * The month whose bills are shown. It starts at the current month and is sent with every
     * request.
     */
    private var date = StringUtils.currentMonth()
    /**
     * Paging cursor taken from the last result. An empty value requests the first page; an empty
     * value after a result means the last page is loaded.
     */
    private var nextPage = ""
    private val layoutManager = WrapContentLinearLayoutManager(this)
    val adapter: BillAdapter = BillAdapter(this, ArrayList())

    /**
     * Cleared when a page has fewer than 20 entries or no next cursor. Load-more requests stay
     * blocked until a reset sets it again.
     */
    var hasMore = true
    /**
     * The pending delayed frame check, kept so it can be cancelled before a new one is posted or
     * when the activity is destroyed.
     */
    private var mFrameCallback: LoadMoreFrameCallback? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_billing_detail
    }

    override fun createPresenter(): BillListPresenter {
        val billListPresenter = BillListPresenter(this)
        // Attaches this activity as the view before returning, so results can reach showBillList.
        billListPresenter.attachView(this)
        return billListPresenter
    }

    override fun initViews() {
        super.initViews()

        getTitleBar()?.text = ResourceHelper.getString2(R.string.billing_detail)
        findViewById<SuperTextView>(R.id.title_text).text = ResourceHelper.getString2(R.string.month_bill)

        findViewById<SuperTextView>(R.id.title_text).visibility = View.VISIBLE

        findViewById<MyTextView>(R.id.date).text = date

        // The bottom bar stays hidden until a result shows the end of the list.
        findViewById<RelativeLayout>(R.id.bottom_bar).visibility = View.GONE

        // Hands each bill binder to the adapter, in this order, before any data arrives.
        adapter.call(PurchaseBillBinder())
        adapter.call(TimeBillBinder())
        adapter.call(TransferInBillBinder())
        adapter.call(TransferOutBillBinder())
        adapter.call(CallBillBinder())
        adapter.call(PhoneNumberBillItem())
        adapter.call(TransferBillItem())
        adapter.call(DaysBillItem())
        adapter.call(SpecialBillBinder())

        findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<MyRecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<MyRecyclerView>(R.id.recyclerView).addItemDecoration(DividerDecoration(this, 0, 1, ResourceHelper.getColor2(R.color.line_color)))
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        findViewById<MyTextView>(R.id.date).setOnClickListener {
            PopupManager.show(DatePickerPopup(this@BillingActivity, object : DatePickerPopup.DateSelectListener {
                // Resets paging so the new month's first page replaces the list instead of being
                // appended to it.
                override fun onDateSelected(mDate: String) {
                    LogUtils.t("mDate $mDate")
                    findViewById<MyTextView>(R.id.date).text = mDate
                    date = mDate
                    hasMore = true
                    isLoadingMore = false
                    nextPage = ""
                    presenter?.loadBillList(date, nextPage)
                }
            }, date))
        }

        findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Takes the month from the date label, so a refresh reloads whichever month is shown,
            // starting from its first page.
            date = findViewById<MyTextView>(R.id.date).text.toString()
            val mDate = date
            nextPage = ""
            hasMore = true

            LogUtils.t("mDate $mDate nextPage $nextPage")
            presenter?.loadBillList(date, nextPage)
        }

        findViewById<MyRecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                LogUtils.t("newState $newState")
                // Acts only once scrolling stops. The bar shows when there is no next page and the
                // last fully visible position reaches the last index. For example, a header plus
                // 20 rows gives a wrapper count of 21, so position 20 must be fully visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                    // This count comes from the header wrapper that the RecyclerView displays.
                    val itemCount = mHeaderAndFooterWrapper.itemCount - 1
                    LogUtils.t(lastCompletelyVisibleItemPosition, itemCount)
                    if (StringUtils2.isEmpty(nextPage) && lastCompletelyVisibleItemPosition >= itemCount) {
                        LogUtils.t("滑动到底了")
                        findViewById<RelativeLayout>(R.id.bottom_bar).visibility = View.VISIBLE
                        if (bottomBarAnimator == null) {
                            bottomBarAnimator = ObjectAnimator.ofFloat(findViewById<RelativeLayout>(R.id.bottom_bar), "translationY",
                                    findViewById<RelativeLayout>(R.id.bottom_bar).height.toFloat(), 0f)
                            bottomBarAnimator?.duration = 200
                        }
                        // Starts only when the animator is not running and the bar still sits at
                        // or below its own height, so it does not replay once it rests at 0.
                        if (!(bottomBarAnimator?.isRunning ?: false) && findViewById<RelativeLayout>(R.id.bottom_bar).translationY >= findViewById<RelativeLayout>(R.id.bottom_bar).height) {
                            bottomBarAnimator?.start()
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                LogUtils.t("onScrolled dx $dx dy $dy")
                // Only downward scrolls count, and the count includes the header. With 21 items
                // and a last visible position of 17, 21 - 17 = 4 is under 5, so a request goes out
                // if none is pending and more pages exist.
                if (dy > 0) {
                    val totalItemCount = if (recyclerView.adapter == null) 0
                    else recyclerView.adapter!!.itemCount
                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

                    if (totalItemCount - lastVisibleItemPosition < 5) {
                        if (!isLoadingMore) {
                            if (hasMore) {
                                // Set before the call so that further scroll events do not send
                                // duplicate requests for the same cursor.
                                isLoadingMore = true
                                LogUtils.t("onScrolled mDate $date nextPage $nextPage")
                                presenter?.loadBillList(date, nextPage)
                            }
                        }
                    }
                }
            }
        })

        // The RecyclerView gets the wrapper rather than the bill adapter, so the inflated header
        // stays above the bill rows.
        mHeaderAndFooterWrapper = HeaderFooterWrapper<Any>(adapter)
        val headerView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.view_bill_detail_header, null)
        mHeaderAndFooterWrapper.addHeaderView(headerView)

        findViewById<MyRecyclerView>(R.id.recyclerView).adapter = mHeaderAndFooterWrapper

    }

    /**
     * Renders one page. The refresh spinner stops, the cursor is stored, and the rows are merged
     * according to isLoadingMore. The balances, hasMore and the bottom bar are then set from the
     * page's size and cursor.
     */
    override fun showBillList(result: BillListVO) {
        LogUtils.w(result)
        findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        nextPage = result.nextPage
        if (result.list.isNotEmpty()) {
            LogUtils.t("isShowMore $isLoadingMore")
            // A load-more result is added after the shown rows. Any other result replaces them and
            // scrolls back to the top.
            if (isLoadingMore) {
                adapter.appendData(result.list)
            } else {
                adapter.replaceData(result.list)
                findViewById<MyRecyclerView>(R.id.recyclerView).scrollToPosition(0)

                findViewById<TextView>(R.id.endBalance).visibility = View.VISIBLE
                findViewById<TextView>(R.id.endBalanceTag).visibility = View.VISIBLE

                // The end balance is the afterBalance of the first entry of a fresh page,
                // formatted to four decimals and then as a dollar amount.
                findViewById<TextView>(R.id.endBalance).text = StringUtils.formatDollarAmount(StringUtils.formatFourDecimalsFromString(result.list[0].afterBalance))
            }
            // A full page holds 20 entries. For example, 13 entries means this was the last page,
            // even if a cursor came back.
            if (result.list.size != 20) {
                hasMore = false
            }
            if (StringUtils.isBlank(nextPage)) {
                //没有下一页
                hasMore = false
                findViewById<TextView>(R.id.startBalance).visibility = View.VISIBLE
                // The start balance is the beforeBalance of the last loaded entry. It is shown
                // only once the last page is in.
                findViewById<TextView>(R.id.startBalance).text = StringUtils.formatDollarAmount(StringUtils.formatFourDecimalsFromString(result.list[result.list.size - 1].beforeBalance))
            } else {
                findViewById<TextView>(R.id.startBalance).visibility = View.GONE
            }
            // Replaces any pending check with a new one posted 300 ms later, after the new rows
            // are laid out. This lets a list too short to scroll still load more.
            mFrameCallback?.let { Choreographer.getInstance().removeFrameCallback(it) }
            mFrameCallback = LoadMoreFrameCallback()
            Choreographer.getInstance().postFrameCallbackDelayed(mFrameCallback, 300)
            mHeaderAndFooterWrapper.notifyDataSetChanged()
            // Same end test as the scroll listener. Posting defers showBottomBar until after this
            // pass, once the bar has been made visible.
            if (StringUtils2.isEmpty(nextPage) && layoutManager.findLastCompletelyVisibleItemPosition() >= mHeaderAndFooterWrapper.itemCount - 1) {
                findViewById<RelativeLayout>(R.id.bottom_bar).visibility = View.VISIBLE
                findViewById<MyRecyclerView>(R.id.recyclerView).post { showBottomBar() }
            } else {
                findViewById<RelativeLayout>(R.id.bottom_bar).visibility = View.GONE
            }
        } else {
            // An empty fresh page clears the list and hides all balances. An empty appended page
            // leaves the shown rows as they are.
            if (!isLoadingMore) {
                adapter.replaceData(result.list)
                findViewById<TextView>(R.id.endBalance).visibility = View.GONE
                findViewById<TextView>(R.id.endBalanceTag).visibility = View.GONE
                findViewById<TextView>(R.id.startBalance).visibility = View.GONE
            }
            findViewById<RelativeLayout>(R.id.bottom_bar).visibility = View.GONE
            mHeaderAndFooterWrapper.notifyDataSetChanged()
        }
    }

    // Slides the bottom bar in from below when it is hidden
    private fun showBottomBar() {
        if (bottomBarAnimator == null) {
            bottomBarAnimator = ObjectAnimator.ofFloat(findViewById<RelativeLayout>(R.id.bottom_bar), "translationY",
                    findViewById<RelativeLayout>(R.id.bottom_bar).height.toFloat(), 0f)
            bottomBarAnimator?.duration = 200
        }
        if (!(bottomBarAnimator?.isRunning ?: false) && findViewById<RelativeLayout>(R.id.bottom_bar).translationY >= findViewById<RelativeLayout>(R.id.bottom_bar).height) {
            bottomBarAnimator?.start()
        }
    }

    inner class LoadMoreFrameCallback : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            // This is the header wrapper, so its count includes the header row.
            val adapter = findViewById<MyRecyclerView>(R.id.recyclerView).adapter!!
            // Loads the next page when every row fits on screen: the first fully visible position
            // is 0 and the last is the final index. In that case no scroll can reach onScrolled's
            // threshold.
            if (hasMore && layoutManager.findLastCompletelyVisibleItemPosition() == adapter.itemCount - 1 && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                isLoadingMore = true
                LogUtils.t("doFrame mDate $date nextPage $nextPage")
                presenter?.loadBillList(date, nextPage)
            }
            // Clears the reference so that onDestroy and showBillList do not try to remove a check
            // that has already run.
            mFrameCallback = null
        }
    }

    override fun onResumeRefresh() {
        super.onResumeRefresh()
        hideLoading()
        LogUtils.t("onRevive mDate $date nextPage $nextPage")
        // Reloads from the first page.
        nextPage = ""
        // Lets load-more run again even if the last page had been reached before the pause.
        hasMore = true
        presenter?.loadBillList(date, nextPage)
    }

    override fun showLoading3() {
        super.showLoading3()
        if (findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).isRefreshing) {
            findViewById<MySwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        }
        // Stops a running refresh spinner and clears isLoadingMore. Later scrolls can then request
        // pages, and the next result replaces the list.
        isLoadingMore = false
    }

    override fun onDestroy() {
        // Removes a pending frame check so that it cannot touch this activity's views after
        // destruction.
        if (mFrameCallback != null) {
            Choreographer.getInstance().removeFrameCallback(mFrameCallback)
            mFrameCallback = null
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Opens this screen from the given activity. No extras are passed, so it always opens on
         * the current month.
         */
        fun start(context: FragmentActivity) {
            val intent = Intent(context, BillingActivity::class.java)
            context.startActivity(intent)
        }
    }

}
