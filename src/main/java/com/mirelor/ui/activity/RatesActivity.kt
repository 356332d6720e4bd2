/*
 * Shows a paged list of rates for the selected country. Each onResume asks the presenter for the
 * current country. showCountry displays it, and only when the country differs from the last one
 * does it reset to page 1 and load the first page. The scroll listener asks for the next page near
 * the end of the list, setting loading and increasing page. showCountryRates uses loading to
 * choose between appending and replacing, then clears it. hideLoading rolls page back if loading
 * is still set. Pressing Enter in the search field loads rates by the typed code at page 1.
 */
package com.mirelor.ui.activity

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.CountryInfo
import com.mirelor.been.CountryRatesList
import com.mirelor.mvpframework.presenter.CountryPresenter
import com.mirelor.ui.adapter.CountryRatesAdapter
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.AppUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.WrapContentLinearLayoutManager
import app.view.CountryRatesView
import logging.Logger
import kotlinx.android.synthetic.main.rate_activity.*

class RatesActivity : BaseMvpActivity<CountryPresenter>(), CountryRatesView {

    // loading blocks duplicate next-page requests and marks the next result as one to append.
    private var loading = false
    private var page = 1

    private lateinit var adapter: CountryRatesAdapter
    private var countryInfo: CountryInfo? = null

    private lateinit var layoutManager: WrapContentLinearLayoutManager

    override fun bindClickListeners() {
        super.bindClickListeners()

        selectCountry.setOnClickListener {
            SelectCountryActivity.launch(this, ResourceHelper.getString2(R.string.country_rates_title))
        }

        editText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                AppUtils.hideKeyboard(this)
                // The query is the trimmed field text and always starts at page 1.
                presenter?.loadCountryRatesByCode(editText.text.toString().trim(), 1)
            }
            // Returning false leaves the key event unconsumed, so default handling still runs.
            false
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (loading) {
                    return
                }

                // For example, with 20 items and item 15 the last visible one, 20 - 15 = 5 meets
                // the threshold. On a downward scroll (dy > 0) this requests the next page.
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                val count = adapter.itemCount

                // load the next page when close to the end of the list
                if (count - lastVisibleItem <= 5 && dy > 0) {
                    loading = true
                    page++
                    countryInfo?.let {
                        presenter?.loadCountryRates(it, page)
                    }
                }
            }
        })
    }

    override fun hideLoading() {
        // A next-page result clears loading before this runs, so loading is still set only when a
        // next-page request failed: undo its page step so scrolling can request it again.
        if (loading) {
            loading = false
            page--
        }
        super.hideLoading()
    }

    override fun createPresenter(): CountryPresenter {
        // The presenter is attached to this view as soon as it is created.
        return CountryPresenter(this).apply {
            attachView(this@RatesActivity)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.rate_activity
    }

    override fun initViews() {
        super.initViews()

        getTitleBar()?.text = ResourceHelper.getString2(R.string.plan_detail_title)
        title_text.visibility = View.VISIBLE
        title_text.text = ResourceHelper.getString2(R.string.country_rates_title)
        selectCountry.addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor2(R.color.md_background)))
        selectCountry.setSolid(ResourceHelper.getColor2(R.color.colorPrimary))

        adapter = CountryRatesAdapter(this)

        recyclerView.setHasFixedSize(true)
        layoutManager = WrapContentLinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, returning from SelectCountryActivity refreshes the
        // country.
        presenter?.loadCountryInfo()
    }

    override fun showCountry(result: CountryInfo) {
        selectCountry.text = "${result.name}(+${result.telCode})"

        // The label always updates, but rates reload only when the country is not equal to the
        // stored one.
        if(countryInfo == result) return

        loading = false
        page = 1
        presenter?.loadCountryRates(result, page)

        // The stored country is what later next-page requests in the scroll listener use.
        countryInfo = result
    }

    override fun showCountryRates(result: CountryRatesList) {
        if (loading) {
            loading = false
            // Next-page rows are appended; any other result replaces the whole list.
            adapter.appendRates(result.countryRateList.toMutableList())
        } else {
            adapter.setRates(result.countryRateList.toMutableList())
        }
    }

    override fun onErrorMessage(e: Throwable, type: Int, message: String) {
        // Errors are only logged here.
        Logger.e(e)
    }
}
