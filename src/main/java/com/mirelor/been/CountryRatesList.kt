/*
 * Holds the list of country rates; empty when none are given.
 */
package com.mirelor.been

data class CountryRatesList(var countryRateList: List<CountryRatesVO> = ArrayList())
