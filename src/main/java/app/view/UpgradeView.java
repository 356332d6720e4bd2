/*
 * Receives upgrade info, logout results, banner ads, a tab index, a badge value and a retry
 * prompt.
 */
package app.view;

import com.mirelor.been.BannerAdsVo;
import com.mirelor.been.LogoutVO;
import com.mirelor.been.UpgradeVo;

import recyclerbase.BaseView;

public interface UpgradeView extends BaseView{
    void showRetry();

    void showLogout(LogoutVO vo);

    void showUpgrade(UpgradeVo vo);

    void showTabIndex(int index);

    void showBanner(BannerAdsVo vo);
    void showBadge(int currentPage);
}
