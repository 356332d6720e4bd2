/*
 * Gives fragments a presenter that lives as long as their view, and forwards the BaseView loading
 * and error calls to the host activity cast to BaseMvpActivity.
 */
package recyclerbase;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirelor.base.BaseActivity;
import com.mirelor.base.BaseMvpActivity;

/**
 * A page with a presenter: inflates {@link #getLayoutId()}, then runs {@link #initViews()},
 * {@link #setListeners()} and {@link #startPresenter()}; {@link #onResumeRefresh()} runs each time
 * the page shows again. Loading and errors go to the host activity.
 */
public abstract class BaseMvpFragment<P extends BasePresenter<?>> extends HostFragment implements BaseView {
    protected P presenter;
    protected BaseActivity mActivity;
    private View root;

    public abstract int getLayoutId();

    public abstract P createPresenter();

    protected void initViews() {
    }

    protected void setListeners() {
    }

    protected void startPresenter() {
    }

    protected void onResumeRefresh() {
    }

    public P getPresenter() {
        return presenter;
    }

    public BaseActivity getHostActivity() {
        return mActivity;
    }

    public BaseActivity getBaseActivity() {
        return mActivity;
    }

    public Context getHostContext() {
        return mActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity or this cast throws; the forwarding methods below
        // further need a BaseMvpActivity.
        mActivity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for findCachedView; attachToRoot is false because the fragment manager adds the
        // returned view itself.
        root = inflater.inflate(getLayoutId(), container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the view is made again, as after returning from the back stack, the old presenter
        // is detached before a new one replaces it.
        if (presenter != null) {
            presenter.detach();
        }
        // The presenter is made first so initViews and setListeners may use it.
        presenter = createPresenter();
        initViews();
        setListeners();
        startPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on resume only while the page is marked visible to the user, so a page marked
        // hidden does not refresh.
        if (getUserVisibleHint()) {
            onResumeRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The opposite order: a page that is already resumed refreshes when it becomes visible.
        if (isVisibleToUser && isResumed()) {
            onResumeRefresh();
        }
    }

    @Override
    public void onDestroy() {
        // Detached at destroy so the presenter no longer holds this fragment as its view.
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }

    /**
     * An error with its return code and message; the host activity's handling by default.
     */
    public void onError(Throwable t, int code, String message) {
        ((BaseMvpActivity<?>) mActivity).onErrorMessage(t, code, message);
    }

    @Override
    public void onError(Throwable t) {
        ((BaseMvpActivity<?>) mActivity).onError(t);
    }

    @Override
    public void hideLoading() {
        ((BaseMvpActivity<?>) mActivity).hideLoading();
    }

    @Override
    public void showLoading() {
        ((BaseMvpActivity<?>) mActivity).showLoading();
    }

    @Override
    public void showLoading3() {
        ((BaseMvpActivity<?>) mActivity).showLoading3();
    }

    @Override
    public void onLoadingFinished() {
        ((BaseMvpActivity<?>) mActivity).onLoadingFinished();
    }

    @Override
    public View findCachedView(int viewId) {
        // Searches the inflated layout on each call; the result is null before onCreateView has
        // run.
        return root == null ? null : root.findViewById(viewId);
    }
}
