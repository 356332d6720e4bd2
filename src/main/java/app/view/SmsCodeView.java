/*
 * Receives an AppListVO and an SMS-code verification result.
 */
package app.view;

import com.mirelor.been.AppListVO;
import com.mirelor.been.VerificationSMSCodeVO;

import recyclerbase.BaseView;

public interface SmsCodeView extends BaseView{
    void showAppList(AppListVO vo);
    void showSmsCode(VerificationSMSCodeVO vo);
}
