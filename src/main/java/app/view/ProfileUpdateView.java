/*
 * Receives the ProfileVO that results from an update.
 */
package app.view;

import com.mirelor.been.ProfileVO;

import recyclerbase.BaseView;

public interface ProfileUpdateView extends BaseView {
    void showProfileUpdate(ProfileVO vo);

    /** The profile is being saved. */
    default void showSaving() {
        showLoading();
    }
}
