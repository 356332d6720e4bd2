/*
 * Country selection view that shows one CallRecord, a selected name and key, and contacts. It also
 * shows a list of records, rates with a key and has-number flag, and a number.
 */
package app.view;

import com.mirelor.been.QRatesVO;

import java.util.List;

import app.model.CallRecord;
import model.Contact;

public interface RateView extends CountrySelectView{
    void showRate(CallRecord Contacts);

    void showSelected(String name, String key);

    void showContactList(List<Contact> contacts);

    void showRateList(List<CallRecord> list);

    void showRates(QRatesVO vo, String key, boolean hasNumber);

    void showNumber(String number);
}
