/*
 * Picker view that takes a styled title, a subtitle, a status message and a progress flag. It also
 * gets a date as year, month and number of days, and an AdBannerView to show.
 */
package app.view;

import android.text.SpannableString;

import app.ads.AdBannerView;
import recyclerbase.BaseView;

public interface PickerView extends BaseView{
    void showTitle(SpannableString titleSpan);
    void showSubtitle(String selectedDate);
    void showStatus(String msg);
    void showProgress(boolean isLimitReached);

    void showDate(int year, int month, int numDays);

    void showPicker(AdBannerView ad);
}
