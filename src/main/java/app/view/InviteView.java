/*
 * Receives invite settings as a SetInviteVO and an invite code string.
 */
package app.view;

import com.mirelor.been.SetInviteVO;

import recyclerbase.BaseView;

public interface InviteView extends BaseView{
    void showInvite(SetInviteVO vo);
    void showInviteCode(String code);
}
