/*
 * Country selection view that shows an attempt count, a verification request with its country
 * code, and a countdown.
 */
package app.view;

import com.mirelor.been.RequestToVerifyVO;

public interface VerifyRequestView extends CountrySelectView{
    void showAttempt(int attemptCount);
    void showVerificationRequest(RequestToVerifyVO requestToVerifyVO, String countryCode);
    void showCountdown(int seconds, long totalTime100);
}
