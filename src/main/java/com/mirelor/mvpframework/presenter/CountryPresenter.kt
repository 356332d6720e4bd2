/*
 * Fetches the country list and rate tables through CountryRatesRepo for a CountryRatesView. Both
 * rate requests show the loading indicator, and their callbacks hide it after handling the
 * outcome. The country-list request shows no indicator. Errors are only written to Logger and are
 * never passed to the view.
 */
package com.mirelor.mvpframework.presenter

import app.api.CountryRatesRepo
import app.view.CountryRatesView
import app.view.CountrySelectView
import com.mirelor.base.BaseActivity
import com.mirelor.been.CountryInfo
import com.mirelor.been.CountryRatesList
import logging.Logger
import recyclerbase.BasePresenter

class CountryPresenter(activity: BaseActivity) : BasePresenter<CountryRatesView>(activity) {

    private val countryApi = CountryRatesRepo()

    fun loadCountryInfo() {
        if (!isViewAttached) return
        activity.subscribeKeyed(
            "getCountryInfo",
            countryApi.getCountries(),
            ::showCountryInfo,
            ::logError
        )
    }

    fun loadCountryRates(country: CountryInfo, rateType: Int) {
        if (!isViewAttached) return
        view?.showLoading()
        activity.subscribeKeyed(
            "getCountryRates",
            countryApi.getCountryRates(country, rateType),
            ::onCountryRatesLoaded,
            ::onCountryRatesFailed
        )
    }

    /**
     * This uses the same request key as loadCountryRates, and its callbacks do the same work as
     * that method's callbacks.
     */
    fun loadCountryRatesByCode(p: String, rateType: Int) {
        if (!isViewAttached) return
        view?.showLoading()
        activity.subscribeKeyed(
            "getCountryRates",
            countryApi.getRatesByPrefix(p, rateType),
            ::onPhoneRatesLoaded,
            ::onPhoneRatesFailed
        )
    }

    /**
     * The info is dropped unless the attached view also implements CountrySelectView.
     */
    private fun showCountryInfo(info: CountryInfo) {
        (view as? CountrySelectView)?.showCountry(info)
    }

    private fun logError(e: Throwable) {
        Logger.e(e)
    }

    private fun onCountryRatesLoaded(list: CountryRatesList) {
        view?.showCountryRates(list)
        view?.hideLoading()
    }

    private fun onCountryRatesFailed(e: Throwable) {
        // A failure does not update the rates on screen. It only logs the error and hides the
        // indicator.
        logError(e)
        view?.hideLoading()
    }

    private fun onPhoneRatesLoaded(list: CountryRatesList) {
        view?.showCountryRates(list)
        view?.hideLoading()
    }

    private fun onPhoneRatesFailed(e: Throwable) {
        logError(e)
        view?.hideLoading()
    }
}
