/*
 * Sets the submit control from a checked flag and signals that it is done.
 */
package app.view;

import recyclerbase.BaseView;

public interface DoneView extends BaseView{
    void showSubmitEnabled(boolean isChecked);
    void showDone();
}
