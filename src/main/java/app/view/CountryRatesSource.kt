package app.view

import com.mirelor.been.CountryInfo
import com.mirelor.been.CountryRatesList
import io.reactivex.Observable

/** The rates screen's data: a country's rates by page, or the rates of a typed prefix. */
interface CountryRatesSource : SmsRepository {

    fun getCountryRates(country: CountryInfo, pageNum: Int): Observable<CountryRatesList>

    fun getRatesByPrefix(prefix: String, pageNum: Int): Observable<CountryRatesList>

    fun getCountries(): Observable<CountryInfo> = getCountryInfo()
}
