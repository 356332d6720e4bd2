/*
 * View contract that takes bonus, check-in, logout and video-bonus value objects. Plain flags
 * drive loading, a toggle, a dialog and a retry prompt.
 */
package app.view;

import com.mirelor.been.BonusVO;
import com.mirelor.been.CheckInVO;
import com.mirelor.been.LogoutVO;
import com.mirelor.been.VideoBonusVO;

import recyclerbase.BaseView;

public interface BonusView extends BaseView{
    void showToggle(boolean isLevelIncluded);

    void showLoading(boolean b);

    void showBonus(BonusVO vo);

    void showRetry();

    void showDialog(boolean bool);

    /**
     * Follow and like states are keyed by username, so one view can update per-user rows.
     */
    void showFollowState(String username, boolean isFollowed);

    void showLikeState(String username, boolean b);

    void showCheckIn(CheckInVO vo);

    void showLogout(LogoutVO vo);

    void showVideoBonus(VideoBonusVO vo);
}
