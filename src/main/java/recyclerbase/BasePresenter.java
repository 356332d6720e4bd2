/*
 * Keeps a presenter's activity for its whole life and its view only from attachView until detach.
 */
package recyclerbase;

import com.mirelor.base.BaseActivity;

/**
 * Base of the presenters: holds the activity that created it and the view attached to it.
 */
public class BasePresenter<V> {
    private final BaseActivity activity;
    private V view;

    public BasePresenter(BaseActivity activity) {
        this.activity = activity;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public void attachView(V view) {
        // A second call replaces the earlier view.
        this.view = view;
    }

    public void detach() {
        // After this, all three getters of the view return null and all three attached checks
        // return false.
        view = null;
    }

    public V getView() {
        return view;
    }

    public V view() {
        return view;
    }

    public V getV() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public boolean isAttached() {
        return view != null;
    }

    public boolean getAttachView() {
        return view != null;
    }
}
