/*
 * Receives lock and loading flags, an empty-list signal, a VerifySmsListVO and a lock-verification
 * result.
 */
package app.view;

import com.mirelor.been.LockVerificationVO;
import com.mirelor.been.VerifySmsListVO;

import recyclerbase.BaseView;

public interface LockView extends BaseView{
    void setLocked(boolean locked);
    void showEmptyList();
    void showLoadingState(boolean loading);
    void showSmsList(VerifySmsListVO vo);
    void showLockVerification(LockVerificationVO vo);
}
