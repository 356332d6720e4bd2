/*
 * Asks the view to show an array of permission names and a rationale.
 */
package app.view;

import recyclerbase.BaseView;

public interface PermissionView extends BaseView{
    void showPermissions(String[] permissions);
    void showPermissionRationale();
}
