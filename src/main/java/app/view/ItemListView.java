/*
 * Shows a list of CallRecord2 items, or a no-data state.
 */
package app.view;

import java.util.List;

import app.record.CallRecord2;
import recyclerbase.BaseView;

public interface ItemListView extends BaseView{
    void showNoData();

    void showItems(List<CallRecord2> data);
}
