/*
 * Shows a subscription and checks a SubscriptionVO; the check returns a boolean and declares
 * ParseException.
 */
package app.view;

import com.mirelor.been.SubscribeVO;
import com.mirelor.been.SubscriptionVO;

import java.text.ParseException;

import recyclerbase.BaseView;

public interface SubscriptionView extends BaseView{
    void showSubscribe(SubscribeVO vo);
    boolean checkSubscription(SubscriptionVO vo) throws ParseException;
}
