/*
 * Fetches country lists through CountryListApi and hands them to the attached CountryListView,
 * keeping only countries whose telCode appears in telCodeList unless that list is exactly the
 * single entry "all". Each public call returns early when no view is attached, works out the
 * show-all flag again, and subscribes through the activity under its own key. Filtering happens in
 * the stream's map step, before the success callback reaches the view. Errors go only to the
 * logger, and the view is not told of them.
 */
package com.mirelor.mvpframework.presenter

import app.api.CountryListApi
import app.view.CountryListView
import com.mirelor.base.BaseActivity
import com.mirelor.been.CountryInfo
import logging.Logger
import recyclerbase.BasePresenter

/**
 * Loads country list filtered by allowed telephone codes.
 * @param telCodeList country codes permitted for selection ("all" means no restriction)
 */
class CountryListPresenter(
    activity: BaseActivity,
    private val telCodeList: ArrayList<String>
) : BasePresenter<CountryListView>(activity) {

    private val countryRepository = CountryListApi()

    /**
     * Load all countries filtered by the allowed telephone codes.
     */
    fun loadAllCountries() {
        if (!isViewAttached()) return
        // Show-all holds only when the list has exactly one entry equal to "all", so ["all", "86"]
        // filters by both entries as literal codes.
        val showAll = telCodeList.size == 1 && telCodeList[0] == "all"
        // showAll is passed to getCountryList and still drives the filtering in map, which keeps
        // the whole list when it is true.
        getActivity().subscribeKeyed(
            "getAllCountryList",
            countryRepository.getCountryList(showAll)
                .map { filterCountries(showAll, it) },
            { onCountriesLoaded(it) },
            { e -> logCountryError(e) }
        )
    }

    /**
     * Search countries matching the query, filtered by allowed telephone codes.
     * @param q search query
     */
    fun searchCountries(q: String) {
        if (!isViewAttached()) return
        // The query is sent to the API unfiltered, and the allowed-code filter is applied to the
        // returned list in the same way as in filterCountries.
        val showAll = telCodeList.size == 1 && telCodeList[0] == "all"
        getActivity().subscribeKeyed(
            "selectCountryList",
            countryRepository.searchCountryList(q)
                .map { filterCountriesByQuery(showAll, it) },
            { onSelectedCountriesLoaded(it) },
            { e -> logSelectError(e) }
        )
    }

    private fun filterCountries(showAll: Boolean, list: List<CountryInfo>): List<CountryInfo> {
        if (showAll) return list
        // contains is a linear scan for each country, so the cost grows with the number of
        // countries times the number of allowed codes. A country whose telCode is absent is
        // dropped, and an empty telCodeList yields an empty result.
        return list.filter { telCodeList.contains(it.telCode) }
    }

    private fun onCountriesLoaded(list: List<CountryInfo>) {
        getView()?.showCountries(list)
    }

    private fun logCountryError(e: Throwable) {
        Logger.e(e)
    }

    private fun filterCountriesByQuery(showAll: Boolean, list: List<CountryInfo>): List<CountryInfo> {
        if (showAll) return list
        return list.filter { telCodeList.contains(it.telCode) }
    }

    private fun onSelectedCountriesLoaded(list: List<CountryInfo>) {
        getView()?.showCountries(list)
    }

    private fun logSelectError(e: Throwable) {
        Logger.e(e)
    }
}
