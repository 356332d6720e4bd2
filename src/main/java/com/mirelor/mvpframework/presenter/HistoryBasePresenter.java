package com.mirelor.mvpframework.presenter;

import com.mirelor.base.BaseActivity;

import app.api.CallHistoryApi;
import app.view.CallView;
import recyclerbase.BasePresenter;

/**
 * Base of the month-paged history lists of CheckHistoryListActivity: each list loads one page of
 * one month through the history API.
 */
public abstract class HistoryBasePresenter extends BasePresenter<CallView> {
    private final CallHistoryApi repository = new CallHistoryApi();

    public HistoryBasePresenter(BaseActivity activity) {
        super(activity);
    }

    protected CallHistoryApi getRepository() {
        return repository;
    }

    /** Loads page {@code page} of month {@code date} (yyyy-MM) and hands it to the view. */
    public abstract void loadData(String date, int page);
}
