package app.view;

import com.mirelor.been.ConfigVO;
import com.mirelor.been.PreRequestToVerifyVO;
import com.mirelor.been.RequestToVerifyVO;

import app.exception.ServerException;

/**
 * The sign-in / register / bind screens as PhoneVerificationPresenter reaches them.
 */
public interface RegisterView extends CountrySelectView {
    void showCountdown(int timerId, long seconds);

    void showStatus(int status);

    /**
     * The presenter shows loading before it asks for the config; a screen that does not use it
     * only closes the loading.
     */
    default void showConfig(ConfigVO config) {
        hideLoading();
    }

    void showPreVerify(PreRequestToVerifyVO vo);

    void showVerificationSent(RequestToVerifyVO vo, String phone, int verifyType);

    void showEmailVerificationSent(RequestToVerifyVO vo, String email);

    void showRequestError(RequestToVerifyVO vo, String message);

    default void showServerError(ServerException e) {
        hideLoading();
        onError(e);
    }
}
