/*
 * Shows the full country list and search results; the wildcards accept lists of any CountryInfo
 * subtype.
 */
package app.view;

import com.mirelor.been.CountryInfo;

import java.util.List;

import recyclerbase.BaseView;

public interface CountryListView extends BaseView{
    void showCountries(List<? extends CountryInfo> countries);
    void showSearchResults(List<? extends CountryInfo> results);
}
