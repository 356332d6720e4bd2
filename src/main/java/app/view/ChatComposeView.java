/*
 * Callbacks for composing a message: text, a styled hint, a count, button state, success, error,
 * status and a request to go back.
 */
package app.view;

import android.text.SpannableString;

import recyclerbase.BaseView;

public interface ChatComposeView extends BaseView {
    void showSuccess();
    void showError(String s);
    void showText(String s);
    void showHint(SpannableString s);
    void showButtonEnabled(boolean b);
    void goBack();

    void showMessage(String status);

    void showCount(int count);
}
