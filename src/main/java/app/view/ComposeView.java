/*
 * Compose screen callbacks: text, count, a styled hint, button state, toasts and errors, with no
 * success or back signal.
 */
package app.view;

import android.text.SpannableString;

import recyclerbase.BaseView;

public interface ComposeView extends BaseView{
    void showToast(String message);
    void showText(String pattern);
    void showCount(int count);
    void showHint(SpannableString spannable);
    void showButtonEnabled(boolean enabled);
    void showError(String message);
}
