/*
 * Receives message data in several forms: a whole page with a flag, appended messages, messages
 * placed at an index and a single message. It also gets speech-to-text results tied to a list
 * position and a profile.
 */
package app.view;

import com.mirelor.been.ProfileVO;
import com.mirelor.been.SpeechToTextVO;
import com.mirelor.been.ZipVO;
import com.mirelor.greendao.entry.MessageVO;

import java.util.List;

import recyclerbase.BaseView;

public interface MessageView extends BaseView{
    void showMessagePage(boolean b, List<MessageVO> data);
    void setRefreshing2(boolean b);

    void appendMessages(List<MessageVO> data);

    void showMessagesAt(List<MessageVO> data, int i);

    void showMessage(MessageVO vo);

    void showSpeechText(SpeechToTextVO vo, int position);

    void showProfile(ProfileVO vo);

    /**
     * The two flags tell the view whether this zip result came from a refresh or a load-more.
     */
    void showZip(ZipVO vo, boolean refresh, boolean loadMore);
}
