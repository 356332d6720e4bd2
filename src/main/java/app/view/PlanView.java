package app.view;

import com.mirelor.been.ChangePlanListVo;
import com.mirelor.been.ChangePlanSucVO;
import com.mirelor.been.PlanListVO;
import com.mirelor.been.SubscribeVO;

import recyclerbase.BaseView;

/**
 * The view of ChangePlanPresenter: the plans of a number to subscribe, change or renew.
 */
public interface PlanView extends BaseView {
    void showPlanList(PlanListVO vo);

    default void showManagePlanList(PlanListVO vo) {
    }

    default void showChangePlanSuccess(ChangePlanSucVO vo) {
    }

    void showSubscribeResult(SubscribeVO vo);

    default void showPreChangePlan(ChangePlanListVo vo) {
    }
}
