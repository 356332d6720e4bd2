/*
 * Receives a membership plan and a tip list, each as its own value object.
 */
package app.view;

import com.mirelor.been.MembershipPlanVO;
import com.mirelor.been.TipListVO;

import recyclerbase.BaseView;

public interface MembershipView extends BaseView{
    void showMembershipPlan(MembershipPlanVO vo);
    void showTips(TipListVO vo);
}
