/*
 * Display contract for paged call, payment and SMS lists with subscription state. Each check
 * method returns a boolean and declares ParseException, so callers must handle a failure to parse
 * text from the value object.
 */
package app.view;

import com.mirelor.been.CallListVO;
import com.mirelor.been.NormalSmsListVO;
import com.mirelor.been.PaymentListVO;
import com.mirelor.been.SubscribeVO;
import com.mirelor.been.SubscriptionVO;

import java.text.ParseException;

import recyclerbase.BaseView;

public interface CallView extends BaseView{
    void showPageIndex(int index);

    void showPageCount(int count);

    boolean checkSubscription(SubscriptionVO vo) throws ParseException;

    void showSubscribe(SubscribeVO vo);

    boolean checkCalls(CallListVO vo) throws ParseException;
    boolean checkPayments(PaymentListVO vo) throws ParseException;
    boolean checkSms(NormalSmsListVO listVO) throws ParseException;

}
