/*
 * Takes two results for display, a NewNumberVO and an AreaCodeTreeVO, on top of BaseView.
 */
package app.view;

import com.mirelor.been.AreaCodeTreeVO;
import com.mirelor.been.NewNumberVO;

import recyclerbase.BaseView;

public interface AreaCodeView extends BaseView{
    void showNewNumber(NewNumberVO vo);
    void showAreaCodes(AreaCodeTreeVO vo);
}
