/*
 * Shows a subscription and checks a VerificationPhoneVO; checkPhone declares ParseException, which
 * callers must handle.
 */
package app.view;

import com.mirelor.been.SubscribeVO;
import com.mirelor.been.VerificationPhoneVO;

import java.text.ParseException;

import recyclerbase.BaseView;

public interface PhoneNumberView extends BaseView{
    void showSubscribe(SubscribeVO subscribe);
    boolean checkPhone(VerificationPhoneVO subscription) throws ParseException;
}
