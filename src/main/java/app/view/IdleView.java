/*
 * Two data-free signals, one for the idle state and one for the finished state.
 */
package app.view;

import recyclerbase.BaseView;

public interface IdleView extends BaseView{
    void showIdle();
    void showFinished();
}
