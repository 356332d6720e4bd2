package core;

import com.mirelor.been.BillListVO;

import recyclerbase.BaseView;

/** The monthly bill list screen: one page of bills. */
public interface BillListView extends BaseView {
    void showBillList(BillListVO result);
}
