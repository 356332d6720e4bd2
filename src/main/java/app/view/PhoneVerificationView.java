/*
 * Has the same two methods as PhoneNumberView, including checkPhone, which can throw
 * ParseException.
 */
package app.view;

import com.mirelor.been.SubscribeVO;
import com.mirelor.been.VerificationPhoneVO;

import java.text.ParseException;

import recyclerbase.BaseView;

public interface PhoneVerificationView extends BaseView{
    void showSubscribe(SubscribeVO subscribe);
    boolean checkPhone(VerificationPhoneVO subscription) throws ParseException;
}
