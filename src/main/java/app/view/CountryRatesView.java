/*
 * Country selection view that also receives a CountryRatesList to show.
 */
package app.view;

import com.mirelor.been.CountryRatesList;

public interface CountryRatesView extends CountrySelectView{
    void showCountryRates(CountryRatesList vo);
}
