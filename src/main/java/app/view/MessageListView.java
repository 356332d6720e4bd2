/*
 * Shows stored ContactEntity rows as the message list.
 */
package app.view;

import java.util.List;

import com.mirelor.greendao.entry.ContactEntity;
import recyclerbase.BaseView;

public interface MessageListView extends BaseView{
    void showMessages(List<ContactEntity> data);
}
