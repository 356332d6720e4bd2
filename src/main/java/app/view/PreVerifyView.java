/*
 * Country selection view that also shows pre-verification and verification-request results, a
 * countdown and an attempt count.
 */
package app.view;

import com.mirelor.been.PreRequestToVerifyVO;
import com.mirelor.been.RequestToVerifyVO;

public interface PreVerifyView extends CountrySelectView{
    void showPreVerify(PreRequestToVerifyVO vo);
    /**
     * Besides the value object, it gets a country code and an extra int to show with it.
     */
    void showVerifyRequest(RequestToVerifyVO vo, String countryCode, int x);
    void showCountdown(int time, long vo);
    void showAttempt(int attemptCount);
}
