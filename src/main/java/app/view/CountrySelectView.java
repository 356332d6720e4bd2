/*
 * Base for views that show one chosen CountryInfo; five contracts here extend it.
 */
package app.view;

import com.mirelor.been.CountryInfo;

import recyclerbase.BaseView;

public interface CountrySelectView extends BaseView {
    void showCountry(CountryInfo countryInfo);
}
