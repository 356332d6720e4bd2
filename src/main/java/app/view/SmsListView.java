/*
 * Shows a list of SmsVO items with a refreshing flag, plus a message, page index, count and
 * refresh state.
 */
package app.view;

import com.mirelor.been.SmsVO;

import java.util.List;

import recyclerbase.BaseView;

public interface SmsListView extends BaseView{

    void showSmsList(List<SmsVO> smsList, boolean isRefreshing);
    void showMessage(String m);
    void showPage(int page);
    void showCount(int count);
    void showRefreshing(boolean isRefreshing);
}
