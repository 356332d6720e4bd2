/*
 * Shows products, payment methods, a recharge result and a payment URL, and takes an x and y
 * coordinate pair as floats.
 */
package app.view;

import com.mirelor.been.GoogleRechargeVO;
import com.mirelor.been.PaymentMethod;
import com.mirelor.been.Prodlist;

import java.util.List;

import recyclerbase.BaseView;

public interface PaymentView extends BaseView{
    void showProducts(List<Prodlist> prodlist);
    void showRechargeResult(GoogleRechargeVO vo);

    void showPaymentMethods(List<PaymentMethod> PayProductList);


    void showCoordinates(float x, float y);
    void showPaymentUrl(String payUrl);


}
