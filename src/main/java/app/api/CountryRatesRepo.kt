/*
 * Supplies paged country call rates to CountryRatesSource from the domain layer. getCountryRates
 * queries by "telCode-countryName" with an English country name and the country's short name,
 * passing 0 as the third argument. getRatesByPrefix sends the raw prefix with 1 there and an empty
 * short name.
 */
package app.api

import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import app.text.TextUtils2
import app.view.CountryRatesSource
import com.mirelor.been.CountryInfo
import com.mirelor.been.CountryRatesList
import com.mirelor.init.PingMeApplication
import io.reactivex.Observable
import java.util.Locale

class CountryRatesRepo : CountryRatesSource {
    override fun getCountryRates(
        country: CountryInfo,
        pageNum: Int,
    ): Observable<CountryRatesList> {
        val countryName: String?
        if (TextUtils2.isChineseLocale()) {
            val packageManager: PackageManager =
                PingMeApplication.mApp.packageManager
            val packageName: String = PingMeApplication.mApp.packageName
            val resources: Resources = packageManager.getResourcesForApplication(packageName)

            val configuration: Configuration = resources.getConfiguration()
            val defLocal: Locale = configuration.locale
            configuration.locale = Locale("en", "US")

            resources.updateConfiguration(configuration, null)
            countryName = resources.getString(country.nameRes)
            configuration.locale = defLocal
            resources.updateConfiguration(configuration, null) // 改回之前的
        } else {
            countryName = country.name
        }

        // Example: telCode "44" and name "United Kingdom" give "44-United Kingdom".
        val ratesString: String = country.getTelCode() + "-" + countryName
        val shortName = country.shortName
        return PingMeApplication.mApp.domain
            .getCountryRates(ratesString, pageNum, 0, shortName)
    }

    override fun getRatesByPrefix(prefix: String, pageNum: Int): Observable<CountryRatesList> {
        return PingMeApplication.mApp.domain
            .getCountryRates(prefix, pageNum, 1, "")
    }
}
