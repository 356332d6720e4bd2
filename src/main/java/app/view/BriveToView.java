package app.view;

import com.mirelor.been.AppListVO;
import com.mirelor.been.MelteRexListVO;

/**
 * The view of BriveToPresenter: the apps of the account and the numbers given out for each.
 */
public interface BriveToView extends ManagerNumberView {
    void showAppList(AppListVO vo);

    void showVirtualPhones(MelteRexListVO vo);

    void showVerificationSucceeded();

    void showUnSubVerificationSucceeded();
}
