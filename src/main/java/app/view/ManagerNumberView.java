/*
 * Declares the callbacks a presenter invokes to show number lists, plan lists and setting results.
 * Two defaults let an implementer skip them: showProgress forwards to showLoading, and
 * onAreaCodeTree does nothing.
 */
package app.view;

import android.view.View;

import com.mirelor.been.AreaCodeTreeVO;
import com.mirelor.been.MelteRexListVO;
import com.mirelor.been.PlanListVO;
import com.mirelor.been.VerificationVO;

import recyclerbase.BaseView;

/**
 * The view of MelteRexPresenter: the list of the user's virtual numbers and their settings.
 */
public interface ManagerNumberView extends BaseView {
    default void showProgress() {
        showLoading();
    }

    default void onAreaCodeTree(AreaCodeTreeVO vo) {
    }

    void onManagePlanList(PlanListVO vo, View view);

    void onMelteRexList(MelteRexListVO vo);

    void onNotifyChanged(boolean changed);

    void onVoiceMailChanged(boolean changed);

    void onUnsubscribed(VerificationVO vo);

    void onRegisterChecked(boolean registered);
}
