package recyclerbase;

import android.view.View;

/**
 * What every presenter may ask of its view.
 */
public interface BaseView {
    void hideLoading();

    void showLoading3();

    void showLoading();

    void onLoadingFinished();

    void onError(Throwable t);

    View findCachedView(int viewId);
}
