/*
 * Shows invite info and invite-code results, and hands the view an Intent to open.
 */
package app.view;

import android.content.Intent;

import com.mirelor.been.InviteCodeVO;
import com.mirelor.been.InviteInfoVO;

import recyclerbase.BaseView;

public interface InviteResultView extends BaseView{
    void showInviteInfo(InviteInfoVO vo);

    void openIntent(Intent query);

    void showInviteCodeResult(InviteCodeVO vo);
}
