/*
 * Produces country lists with flag resources filled in, either the full list or a search result.
 * Each list is emitted once on subscription, and the stream then completes. Both import aliases
 * point to the same CountryUtils, which supplies both the countries and the flag lookups.
 */
package app.api

import com.mirelor.utils.CountryUtils as CountryFlagUtils
import com.mirelor.been.CountryInfo
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.CountryUtils as CountryCodeMapper
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.Locale

class CountryListApi {

    private fun loadCountries(load: Boolean, emitter: ObservableEmitter<List<CountryInfo>>) {
        val countries = CountryCodeMapper.getAllCountries()
        countries.forEach {
            it.nationalFlagRes = CountryFlagUtils.getFlagRes(it.shortName)
        }
        // With load false only the full list is sent. With load true the cached history countries
        // come first and the full list is appended after them, and nothing removes entries the two
        // lists share.
        if (!load) {
            emitter.onNext(countries)
        } else {
            val cacheDao = PingMeApplication.mApp.cacheDaoManager.getHistoryCountries()
            cacheDao.forEach {
                it.nationalFlagRes = CountryFlagUtils.getFlagRes(it.shortName)
            }
            cacheDao.addAll(countries)
            emitter.onNext(cacheDao)
        }
        emitter.onComplete()
    }

    private fun searchCountries(q: String, emitter: ObservableEmitter<List<CountryInfo>>) {
        // The query is lowercased with the default locale before the lookup, so "FRA" and "fra"
        // search alike.
        val query = q.lowercase(Locale.getDefault())
        val findCountries = CountryCodeMapper.findCountries(query)
        findCountries.forEach {
            it.nationalFlagRes = CountryFlagUtils.getFlagRes(it.shortName)
        }
        emitter.onNext(findCountries)
        emitter.onComplete()
    }

    fun getCountryList(load: Boolean): Observable<List<CountryInfo>> {
        return Observable.create(
            { emitter: ObservableEmitter<List<CountryInfo>> ->
                loadCountries(load, emitter)
            })
    }


    fun searchCountryList(q: String): Observable<List<CountryInfo>> {
        return Observable.create({ emitter: ObservableEmitter<List<CountryInfo>> ->
            searchCountries(q, emitter)
        })
    }


}
