/*
 * Country selection view for a profile: a phone number with its country code and a has-phone flag,
 * plus profile data. It also takes messages, speech-to-text results at a list position, status
 * text and a refreshing flag.
 */
package app.view;

import com.mirelor.been.ProfileVO;
import com.mirelor.been.SpeechToTextVO;
import com.mirelor.greendao.entry.MessageVO;

import java.util.List;

public interface ProfileView extends CountrySelectView{
    void showPhoneNumber(String countryCode, String phoneNumber, boolean hasPhone);
    void showProfile(ProfileVO vo);

    void showMessages(List<MessageVO> data);

    void showSpeechText(SpeechToTextVO vo, int position);
    void showStatusText(String statusText);

    void showMessage(MessageVO vo);

    void setRefreshing(boolean refreshing);
}
